/*
 * Forwards touch input to native code as per-finger states, and installs GTRenderer as the GL
 * renderer. onTouchEvent ignores all input while Fishing.mIsInterstitial is true but still
 * consumes the event. Otherwise it reports the first two pointers of each event, keyed by pointer
 * id 0 or 1, with a state code and position.
 */
package jp.torletor.fishing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class GTSurfaceView extends GLSurfaceView{
	// ネイティブ側へ渡すタッチ状態
	private static final int Fishing_MultiInput_Action_None = 0;
	private static final int Fishing_MultiInput_Action_Cancel = 1;
	private static final int Fishing_MultiInput_Action_In = 2;
	private static final int Fishing_MultiInput_Action_Hold = 3;
	private static final int Fishing_MultiInput_Action_Out = 4;

	public native void UpdateMotionEvent( int ID,int MotionType, int value );
	public native void UpdateMultiMotionEvent( int ID,int MotionType, int x,int y );
	public GTSurfaceView(Context context){
		super(context);
		mRenderer = new GTRenderer();
		// setRenderer starts GLSurfaceView's render thread and may be called only once per view.
		setRenderer(mRenderer);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Fishing.mIsInterstitial == false){
			int pointerCount = event.getPointerCount();
			for (int i = 0; i < pointerCount; ++i) {    //それそれの指について
					if( i > 1 ) continue;		//3本以上は取得しない
				// The slot is the pointer id, so a finger keeps its slot when an earlier one lifts.
				int id = event.getPointerId(i);
				if( id == 0 ){
					// getAction() is compared unmasked, so it carries the pointer index:
					// ACTION_POINTER_DOWN and ACTION_POINTER_UP match only a change at index 0,
					// and a change at another index gives None here.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Cancel , (int)event.getX(i) , (int)event.getY(i) );
		        	}else if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN){
							//指が押されたとき
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_In , (int)event.getX(i) , (int)event.getY(i) );
					}else if( event.getAction() == MotionEvent.ACTION_MOVE){
						// Each MOVE reports this finger as Hold with its current position.
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Hold , (int)event.getX(i) , (int)event.getY(i) );
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP ){
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Out , (int)event.getX(i) , (int)event.getY(i) );
						//指が離されたとき
					}else{
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_None , (int)event.getX(i) , (int)event.getY(i) );
					}
				}if(id==1){
					if ( event.getAction() == MotionEvent.ACTION_CANCEL) {
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Cancel , (int)event.getX(i) , (int)event.getY(i) );
		        	}else if(event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_In , (int)event.getX(i) , (int)event.getY(i) );
					}else if( event.getAction() == MotionEvent.ACTION_MOVE){
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Hold , (int)event.getX(i) , (int)event.getY(i) );
		        	}else if(event.getAction() == MotionEvent.ACTION_POINTER_2_UP || event.getAction() == MotionEvent.ACTION_UP) {
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_Out , (int)event.getX(i) , (int)event.getY(i) );
		        	}else{
						UpdateMultiMotionEvent( id , Fishing_MultiInput_Action_None , (int)event.getX(i) , (int)event.getY(i) );
		        	}
				}
			}
		}
		return true;		
	}
	
	GTRenderer mRenderer;
}
