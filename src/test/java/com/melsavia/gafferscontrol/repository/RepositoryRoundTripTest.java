/*
 * Uploads a library to a repository server started from stubs/ on the port of
 * BeanConfiguration.REPOSITORY_URL, then downloads the library and its parts again after deleting
 * them locally. The server runs as a child process, and a daemon thread copies its merged output
 * into serverLog. stored and storedHash read that log to learn the upload order and the remote
 * hashes. Upload and download tasks run on daemon threads while the test thread answers the
 * sign-in popup through signIn or presses Cancel.
 */
package com.melsavia.gafferscontrol.repository;

import static com.melsavia.gafferscontrol.TestSupport.awaitDialog;
import static com.melsavia.gafferscontrol.TestSupport.onFx;
import static com.melsavia.gafferscontrol.TestSupport.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.gafferscontrol.TestSupport;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveAsLibraryCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.state.FixtureModel;
import com.melsavia.gafferscontrol.tools.ApiConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Upload to and download from the repository stand-in of stubs/, started on the port of the
 * repository URL setting, with the sign-in popups answered as a user would.
 */
class RepositoryRoundTripTest {

    /**
     * Child process of the repository server, shared by the whole class and destroyed after all
     * tests.
     */
    private static Process server;
    /**
     * Written by the reader thread and read by the test thread, hence the synchronized wrapper.
     */
    private static final List<String> serverLog = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void startStandIn() throws Exception {
        // A Task reports its state through Platform.runLater, so the toolkit runs before any task starts.
        onFx(() -> null);
        // Only the port is taken from the setting, and the server gets it as its one argument.
        String port = String.valueOf(URI.create(BeanConfiguration.REPOSITORY_URL).getPort());
        // Runs the same java executable as the test JVM, falling back to "java" on the path, and
        // launches the source file directly. Stderr is merged into stdout so one reader sees all
        // output.
        server = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "stubs/RepositoryStandIn.java", port)
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(server.getInputStream())).lines().forEach(serverLog::add));
        // Daemon, so the blocking read never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // Waits up to 600 polls of 50 ms, 30 seconds in all, for a line containing "listening".
        // The loop ends without failing if that line never shows.
        for (int i = 0; i < 600 && serverLog.stream().noneMatch(line -> line.contains("listening")); i++) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stopStandIn() {
        server.destroy();
    }

    /** The hash the stand-in logged for the item, and the position of that log line. */
    private static int stored(String kind, String name) {
        // Iterating a synchronized list needs its lock held, because the reader thread may append
        // at the same time.
        synchronized (serverLog) {
            for (int i = 0; i < serverLog.size(); i++) {
                // Matches the first line that starts "Stored <kind> <name>: " and returns its
                // index, so callers can compare upload order by position.
                if (serverLog.get(i).startsWith("Stored " + kind + " " + name + ": ")) {
                    return i;
                }
            }
        }
        // The whole log goes into the failure message.
        throw new AssertionError(kind + " " + name + " not stored: " + serverLog);
    }

    private static String storedHash(String kind, String name) {
        String line = serverLog.get(stored(kind, name));
        // The hash is the text after the last space of the matched log line.
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    private static void signIn() throws Exception {
        DialogPane login = awaitDialog();
        // A password with a letter outside ASCII, which the login request has to carry intact.
        onFx(() -> {
            // Password fields get the password, and every other text field gets the user name.
            login.lookupAll(".text-field").forEach(field -> ((TextField) field).setText(field instanceof PasswordField ? "pässwort" : "me@example.org"));
            return null;
        });
        press(login, "Login");
    }

    /**
     * Runs the task on its own daemon thread and hands it back, so the test can wait on its result
     * with get.
     */
    private static Task<Boolean> start(Task<Boolean> task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static ApiConnection api(String token) {
        // Builds a connection to the repository URL holding the given token.
        return new ApiConnection(token, BeanConfiguration.REPOSITORY_URL, "");
    }

    @Test
    void libraryGoesUpTablesFirstAndComesBackTheSameAfterSignIn() throws Exception {
        BeanConfiguration beans = TestSupport.beans(DeviceVersion.V1);
        FixtureQueryResponse fixture = TestSupport.saveFixture("Trip Par", TestSupport.table("Trip Curve", "Off", "Full"));
        String tableHash = fixture.getMappedChannels()[0].getTable().getHash();
        LibraryQueryResponse library = beans.saveAsLibraryUseCase()
                .apply(new SaveAsLibraryCommand("Trip Rig", List.of(FixtureModel.fromQueryResponse(fixture).toSaveCommand())));
        List<String> libraries = List.of(library.getHash());

        // With an empty token the upload asks for sign-in. Cancel makes it return false with the
        // message "Uploading failed".
        Task<Boolean> refused = start(new RepoUploadTask(api(""), beans.repositoryUploadGateway(), RepoModelType.LIBRARY, libraries, true));
        press(awaitDialog(), "Cancel");
        assertFalse(refused.get(20, TimeUnit.SECONDS));
        // Task properties are read on the JavaFX thread.
        assertEquals("Uploading failed", onFx(refused::getMessage));

        Task<Boolean> upload = start(new RepoUploadTask(api(""), beans.repositoryUploadGateway(), RepoModelType.LIBRARY, libraries, true));
        signIn();
        assertTrue(upload.get(20, TimeUnit.SECONDS));
        // The server log shows the table stored before the fixture, and the fixture before the
        // library.
        assertTrue(stored("lookup-tables", "Trip Curve") < stored("fixtures", "Trip Par")
                && stored("fixtures", "Trip Par") < stored("libraries", "Trip Rig"));

        // Removing the library, fixture and table locally means each download below has to
        // recreate what it fetches.
        beans.deleteLibraryUseCase().apply(library.getHash());
        beans.getDeleteFixtureUseCase().apply(fixture.getHash());
        beans.lookupTableRepository().delete(tableHash);

        // A token the repository no longer knows: the request and then the refresh are refused, so the
        // sign-in popup shows; Cancel ends the download with a message.
        List<String> remoteLibrary = List.of(storedHash("libraries", "Trip Rig"));
        Task<Boolean> cancelled = start(new RepoDownloadTask(api("stale"), RepoModelType.LIBRARY, remoteLibrary, false));
        press(awaitDialog(), "Cancel");
        assertFalse(cancelled.get(20, TimeUnit.SECONDS));
        assertEquals("1/1: Error during request", onFx(cancelled::getMessage));
        // Cancelling the sign-in leaves the library absent locally.
        assertTrue(beans.findLibraryUseCase().apply(library.getHash()).isEmpty());

        // An error page that is not JSON ends the download with a message too.
        Task<Boolean> notJson = start(new RepoDownloadTask(new ApiConnection("stale", BeanConfiguration.REPOSITORY_URL.replace("api/", ""), ""),
                RepoModelType.LOOKUP_TABLE, List.of(tableHash), false));
        // No popup is answered here, and the task still ends with the same message.
        assertFalse(notJson.get(20, TimeUnit.SECONDS));
        assertEquals("1/1: Error during request", onFx(notJson::getMessage));

        // This connection is reused after sign-in. The later downloads answer no popup, so it
        // keeps the token it received.
        ApiConnection connection = api("stale");
        Task<Boolean> download = start(new RepoDownloadTask(connection, RepoModelType.LIBRARY, remoteLibrary, false));
        signIn();
        assertTrue(download.get(20, TimeUnit.SECONDS));
        // The library comes back under its old local hash, holding the same fixture hash.
        assertEquals(List.of(fixture.getHash()), beans.getLibraryUseCase().apply(library.getHash()).getFixtures().stream()
                .map(FixtureQueryResponse::getHash).toList());
        // The table nested in the fixture is restored too, with its labels in their original
        // order.
        assertEquals(List.of("Off", "Full"), beans.getLookupTableUseCase().apply(tableHash).getValues().stream().map(v -> v.getText()).toList());

        beans.deleteLibraryUseCase().apply(library.getHash());
        beans.getDeleteFixtureUseCase().apply(fixture.getHash());
        beans.lookupTableRepository().delete(tableHash);
        // Downloading the fixture alone also brings back its table, which the next line checks by
        // name.
        assertTrue(start(new RepoDownloadTask(connection, RepoModelType.FIXTURE, List.of(storedHash("fixtures", "Trip Par")), false))
                .get(20, TimeUnit.SECONDS));
        assertEquals("Trip Curve", beans.getFixtureUseCase().apply(fixture.getHash()).getMappedChannels()[0].getTable().getName());
        // A direct table download recreates the table under the same hash.
        assertTrue(start(new RepoDownloadTask(connection, RepoModelType.LOOKUP_TABLE, List.of(storedHash("lookup-tables", "Trip Curve")), false))
                .get(20, TimeUnit.SECONDS));
        assertTrue(beans.findLookupTableUseCase().apply(tableHash).isPresent());
    }
}
