/*
 * The start, standing in for the Android device: builds Fishing under Robolectric, calls the
 * renderer as the GL thread would, through the loading frames into game frames, and prints what
 * the native core's stand-in received. Run with the README's start command.
 */
package jp.torletor.fishing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameRun {
	static final int GAME_FRAMES = 3;

	/** A GL10 that does nothing: the native core does the drawing. */
	public static GL10 gl() {
		// Every call answers null, so a GL10 method with a primitive result, such as glGetError,
		// throws NullPointerException here, where a real GL10 returns a value.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> null);
	}

	public static ActivityController<Fishing> controller;

	/** Builds the activity and starts its renderer as the GL thread does. */
	public static Fishing start() {
		NativeCore.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		Fishing.syncStart = 0;
		controller = Robolectric.buildActivity(Fishing.class).setup();
		Fishing fishing = controller.get();
		fishing.m_GLView.mRenderer.onSurfaceCreated(gl(), null);
		fishing.m_GLView.mRenderer.onSurfaceChanged(gl(), 1280, 720);
		return fishing;
	}

	/** Draws one frame; the clock then moves on by the frame's wait, as the GL thread's sleep does. */
	public static void frame(Fishing fishing) {
		fishing.m_GLView.mRenderer.onDrawFrame(gl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Fishing.syncWait));
	}

	/** Draws frames until loading ends; returns how many it took. */
	public static int load(Fishing fishing) {
		int frames = 0;
		while (fishing.m_Tex2DInit) {
			frame(fishing);
			frames++;
		}
		return frames;
	}

	@Test
	public void run() {
		Fishing fishing = start();
		System.out.println("loading frames: " + load(fishing));
		for (int i = 0; i < GAME_FRAMES; i++) {
			frame(fishing);
		}
		System.out.println("game frames: " + GAME_FRAMES);
		for (Map.Entry<String, List<List<Object>>> calls : NativeCore.received.entrySet()) {
			for (List<Object> args : calls.getValue()) {
				System.out.println(calls.getKey() + "(" + args.stream()
						.map(arg -> arg instanceof int[] ? ((int[]) arg).length + " pixels" : String.valueOf(arg))
						.collect(Collectors.joining(", ")) + ")");
			}
		}
	}
}
