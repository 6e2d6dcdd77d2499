package com.fennenia.ibs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;

import com.fennenia.base.BaseActivity;
import com.fennenia.base.BasicGLSurfaceView;
import com.fennenia.base.BasicRenderer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The parts of the host that the tests play: a device with media that MediaPlayer knows and, if
 * asked, a microphone; the site's stand-in, stubs/site, served on a free loopback port (also
 * cut off halfway under cut/); background
 * tasks run at once, so their ends wait on the main looper; and a wait for the GL thread.
 */
final class Host {
	static final Path SITE = Paths.get("stubs/site");
	private static HttpServer sServer;
	/** The last start, for the lifecycle (never destroy it: the app then ends the process). */
	static ActivityController<AppActivity> sController;
	/** The last MediaPlayer that the app made. */
	static ShadowMediaPlayer sPlayer;

	/** Serves stubs/site on a free loopback port and returns its url, ending in a slash. */
	static synchronized String siteUrl() throws Exception {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sServer.createContext("/", exchange -> {
				Path file = SITE.resolve(exchange.getRequestURI().getPath().substring(1));
				byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
				exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			// Under cut/ the connection drops halfway through each file.
			sServer.createContext("/cut/", exchange -> {
				byte[] body = Files.readAllBytes(SITE.resolve(exchange.getRequestURI().getPath().substring(5)));
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(body, 0, body.length / 2);
				exchange.getResponseBody().flush();
				throw new IOException("cut");
			});
			sServer.start();
		}
		return "http://127.0.0.1:" + sServer.getAddress().getPort() + "/";
	}

	/** A url on this machine where nothing listens. */
	static String deadUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/**
	 * Starts the app as Android does, with the music list's site at siteUrl: the bundled XML
	 * stored as a download, as the app's own update stores it.
	 */
	static AppActivity start(String siteUrl, boolean microphone) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, microphone);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayer = shadow);
		sPlayer = null;
		// An asset is told by where it starts in the package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "at " + offset);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try (InputStream in = app.getAssets().open("xml/IBSMusic.xml")) {
			String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			Files.writeString(app.getFilesDir().toPath().resolve("IBSMusic.xml"),
					xml.replace("http://localhost:8000/", siteUrl));
		}
		sController = Robolectric.buildActivity(AppActivity.class).setup();
		ShadowLooper.idleMainLooper();
		return sController.get();
	}

	static AppActivity start() throws Exception {
		return start(siteUrl(), true);
	}

	/** The renderer that the app's GL view made, which the engine calls. */
	static BasicRenderer renderer(BaseActivity activity) throws Exception {
		Field field = BasicGLSurfaceView.class.getDeclaredField("m_renderer");
		field.setAccessible(true);
		return (BasicRenderer) field.get(activity.m_glView);
	}

	/** True when the last MediaPlayer plays the asset. */
	static boolean plays(String asset) throws Exception {
		try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(asset)) {
			return playing() && sPlayer.getDataSource().equals(
					DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
		}
	}

	static boolean playing() {
		return sPlayer != null && sPlayer.getState() == ShadowMediaPlayer.State.STARTED;
	}

	/** Waits until the GL thread has run every event queued so far. */
	static void glIdle(BaseActivity activity) throws InterruptedException {
		CountDownLatch latch = new CountDownLatch(1);
		activity.m_glView.queueEvent(latch::countDown);
		latch.await(5, TimeUnit.SECONDS);
	}
}
