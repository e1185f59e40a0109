/*
 * Serializable record of remote object ids kept per event, per overall slot and per fish event,
 * plus single profile, total and general ids and the local player name. Indexed accessors read and
 * write fixed arrays directly, so an index outside 0..13 (0..4 for overall) throws
 * ArrayIndexOutOfBoundsException, and slots never set read as null.
 */
package jp.torletor.fishing;

import java.io.Serializable;

class NiftyCloudData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Field names and types form the serialized layout; renaming one drops its stored value when
	 * old data is read.
	 */
	private String[] eventObjectId_ = new String[14];
	private String[] overallObjectId_ = new String[5];
	private String[] eventFishObjectId_ = new String[14];
	private String profileObjectId_;
	private String totalObjectId_;
	private String objectId_;
	private String localPlayerName_;
	
	public String getObjectId(){
		return objectId_;
	}

	public void setObjectId(String objectId){
		objectId_ = objectId;
	}
	
	public String getEventObjectId(int eventNum){
		return eventObjectId_[eventNum];
	}

	public void setEventObjectId(int eventNum,String objectId){
		eventObjectId_[eventNum] = objectId;
	}
	
	public String getOverallObjectId(int eventNum){
		return overallObjectId_[eventNum];
	}

	public void setOverallObjectId(int eventNum,String objectId){
		overallObjectId_[eventNum] = objectId;
	}
	
	public String getProfileObjectId(){
		return profileObjectId_;
	}

	public void setProfileObjectId(String objectId){
		profileObjectId_ = objectId;
	}

	public String getTotalObjectId(){
		return totalObjectId_;
	}

	public void setTotalObjectId(String objectId){
		totalObjectId_ = objectId;
	}

	public String getLocalPlayerName(){
		return localPlayerName_;
	}

	public void setLocalPlayerName(String playerName){
		localPlayerName_ = playerName;
	}
	
	public String getEventFishObjectId(int eventNum){
		return eventFishObjectId_[eventNum];
	}

	public void setEventFishObjectId(int eventNum,String objectId){
		eventFishObjectId_[eventNum] = objectId;
	}
}
