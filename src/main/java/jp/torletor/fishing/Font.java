/*
 * Renders text into bitmaps sized as power-of-two OpenGL ES textures, all through one static
 * Paint. setSize changes that Paint and refreshes the cached metrics behind getHeight, line
 * spacing and baselines, so it should run before a bitmap is built. getBitmap draws a string one
 * row per newline; getNumFontBitmap draws 19 glyphs in 18-pixel cells.
 */
package jp.torletor.fishing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

public class Font {
	static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Re-read only in setSize, so it matches the last size set there.
	 */
	static Paint.FontMetrics font = paint.getFontMetrics(); //フォントのメトリック情報を保持するオブジェクト


	static final int NUM_FONT_WIDRH = 18;
	static final int NUM_FONT_NUM = 19;
	private static Bitmap m_bitmap;

	Font(){}
	
	/* 任意のテキストのビットマップを返す */
	public static Bitmap getBitmap(String string, int tex_width, int linenum){
		Log.d("testpas","getBitmap Start");
		int count = Integer.MAX_VALUE; //次の改行位置を保持する. はじめは最大値でセットされている.
	    int top = 0; //テキスト描画のy座標. drawTextメソッドの少し変わった性質からこのようにする.
	    int p = 0; //文字列中の現在の読み取り位置.
	    

		// 最大行分の高さとOpnenGLで表現できる2^n のサイズを確保したBitmap作成
		int width = tex_width;
		// Reserves one getHeight() row per expected line; lines past linenum fall below the bitmap
		// and are clipped.
		int height = (int)getHeight() * linenum;
		width = getOpenGLTextureSize(width);
		height = getOpenGLTextureSize(height);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.SERIF,Typeface.BOLD_ITALIC));
		// For "ab\n\ncd" it draws "ab" in row 0, skips the empty line (count 0 becomes 1 so the
		// loop goes on), and draws "cd" in row 2.
		while (count != 0) {
			String tmpText = string.substring(p);
			count = tmpText.indexOf("\n");
			String lineText ="";
			// No newline left: draw the rest and end the loop with count 0.
			if(count==-1){
				lineText += tmpText;
				count=0;
			}else{
				if(count==0){
					top += (int)getHeight();
					p+=count+1;
					count=1;
					continue;
				}
				lineText += string.substring(p,p+count);
			}
			canvas.drawText(lineText, 0, (int) Math.abs(font.ascent) + top, paint);
			top += (int)getHeight();
			p += count+1; //次の行へ進む.
		}
		Log.d("testpas","getBitmap_end");
		m_bitmap = bitmap;
		return m_bitmap;
	}

	/* 縦横の大きさが一定の数字フォントのビットマップを返す */
	public static Bitmap getNumFontBitmap(int tex_width) {
		Log.d("testpas","getNumFontBitmap Start");
		int width = tex_width;
		int height = (int)getHeight();
		
		width = getOpenGLTextureSize(width);
		height = getOpenGLTextureSize(height);
		
		String[] string = new String[]{"0","1","2","3","4","5","6","7","8","9","/","+","-","(",")","%","C","T","M"};
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);

		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF,Typeface.BOLD_ITALIC));
		for(int i = 0; i < NUM_FONT_NUM; i++){
			// Glyph i starts at x = i * 18, so width 342 covers all 19 cells and rounds up to 512.
			canvas.drawText(string[i], i * NUM_FONT_WIDRH, Math.abs(font.ascent), paint);
		}
		Log.d("testpas","getNumFontBitmap End");
		return bitmap;
	}
	
	// OpenGL ESテクスチャとして生成可能なサイズのうち最小の、指定サイズ以上のものを返す
	// OpenGL ESのテクスチャは2^nでないと生成できない。
	private static int getOpenGLTextureSize(int src) {
		int ret;
		// Doubles from 8 until reaching src: 100 gives 128, and 0 gives 8.
		for (ret = 8; ret < src; ret *= 2);
		return ret;
	}
	
	// 以下、Paintを経由して色やサイズを設定したり測定したりするメソッド
	public static native int ndkSetHeight(int height);
	public static native int ndkSetBitmapWidth(int width);
	public static native int ndkSetBitmapHeight(int height);
	
	public static void setColor(int color) {
		paint.setColor(color);
	}
	
	public static void setSize(int size) {
		paint.setTextSize(size);
		font = paint.getFontMetrics();
	}

	public static float getWidth(String str) {
		return paint.measureText(str);
	}

	public static float getHeight() {
		// The added 0.5 makes the callers' int casts round instead of truncate.
		return Math.abs(font.top) + Math.abs(font.bottom) + 0.5f;
	}
}
