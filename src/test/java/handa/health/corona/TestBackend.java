package handa.health.corona;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tordalix.app.libs.model.OkHttpClientModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the backend stand-in (stubs/backend/server.py) once per test run on the port the
 * app's config points at, and runs the main looper until an asynchronous job has finished.
 */
public final class TestBackend {
    public static final int PORT = 18380;

    public static synchronized void start() throws Exception {
        if (isUp()) return;
        File db = File.createTempFile("backend", ".db");
        db.delete();
        Process process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(PORT), "--db", db.getPath())
                .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && !isUp(); i++) Thread.sleep(50);
        if (!isUp()) throw new IllegalStateException("backend stand-in did not start");
    }

    private static boolean isUp() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** From now on every request is answered with this JSON instead of the stand-in's; a test's @After sets the client back to null. */
    public static void answerEveryCallWith(String json) {
        OkHttpClientModel.client = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(json, MediaType.parse("application/json"))).build()).build();
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
