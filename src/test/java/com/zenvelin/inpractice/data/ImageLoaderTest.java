/*
 * Serves an image whose response promises 2000 bytes but sends 1000 and then resets the
 * connection. ImageLoader must still call setImageBitmap, yet no cache file may exist for the URL.
 * The server thread, the loader's background work and the test's polling of the main looper meet
 * through the shown flag.
 */
package com.zenvelin.inpractice.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image cache's rules, against a loopback server this test runs. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Test
	public void aDownloadCutShortLeavesNothingInTheCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader.setCacheDir(context.getCacheDir());
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Half of the image arrives, then the connection drops.
			Thread server = new Thread(() -> {
				try (Socket socket = listener.accept()) {
					InputStream in = socket.getInputStream();
					// Reads the request up to the blank line that ends its headers, detected as a
					// CR right after an LF. The body is ignored.
					for (int last = 0, c; (c = in.read()) != -1 && !(last == '\n' && c == '\r'); last = c) {
					}
					OutputStream out = socket.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 2000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.write(new byte[1000]);
					out.flush();
					Thread.sleep(300);
					// Linger on with a timeout of 0 makes the close send a reset instead of a
					// normal end, so the client's read fails after the first 1000 bytes.
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			server.start();
			String url = "http://127.0.0.1:" + listener.getLocalPort() + "/images/logo.png";
			boolean[] shown = { false };
			ImageView view = new ImageView(context) {
				@Override
				public void setImageBitmap(Bitmap bitmap) {
					shown[0] = true;
				}
			};
			ImageLoader.load(url, view, null);
			// Polls up to 500 times at 10 ms, about five seconds in all, idling the main looper
			// each time so the callbacks posted there run.
			for (int i = 0; i < 500 && !shown[0]; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The loader holds the view weakly, as a screen's view is held by its screen.
			Reference.reachabilityFence(view);
			server.join();
			assertTrue(shown[0]);
			assertFalse(ImageLoader.cacheFileFor(url).exists());
		}
	}
}
