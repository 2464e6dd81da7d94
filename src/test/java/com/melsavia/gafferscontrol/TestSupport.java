package com.melsavia.gafferscontrol;

import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveAsFixtureCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveChannelCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveTableValueCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.main.BeanConfiguration;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Shared test helpers: the JavaFX thread, answering dialogs, and building fixtures through the
 * program's use cases. Every test runs against the local store in target/ (see the pom).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static BeanConfiguration beans(DeviceVersion deviceVersion) {
        BeanConfiguration beans = BeanConfiguration.getInstance();
        beans.saveSelectedDeviceVersionInTheUserConfigurationUseCase().apply(deviceVersion);
        return beans;
    }

    public static SaveLookupTableCommand table(String name, String... labels) {
        List<SaveTableValueCommand> values = new java.util.ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            values.add(new SaveTableValueCommand(labels[i], i * 100));
        }
        return new SaveLookupTableCommand(name, false, values, null, null, DeviceVersion.V1);
    }

    /** Saves a V1 fixture whose first channel uses the given table (or none). */
    public static FixtureQueryResponse saveFixture(String name, SaveLookupTableCommand table) {
        SaveChannelCommand[] channels = new SaveChannelCommand[8];
        channels[0] = new SaveChannelCommand("Dim", 1, false, true, true, 255, 255, 255, table);
        return BeanConfiguration.getInstance().saveAsFixtureUseCase().apply(new SaveAsFixtureCommand(name, "Acme", 2, "", channels));
    }

    public static <T> T onFx(Callable<T> work) throws Exception {
        try {
            Platform.startup(() -> {
            });
            Platform.setImplicitExit(false);
        } catch (IllegalStateException alreadyStarted) {
            // started by an earlier test
        }
        FutureTask<T> task = new FutureTask<>(work);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    /** Queues work on the JavaFX thread without waiting, for work that opens a modal dialog. */
    public static void later(Runnable work) throws Exception {
        onFx(() -> null);
        Platform.runLater(work);
    }

    /** Waits until the condition, checked on the JavaFX thread, holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (onFx(condition)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Condition not reached");
    }

    /** Waits until a dialog shows and returns its pane. */
    public static DialogPane awaitDialog() throws Exception {
        for (int i = 0; i < 200; i++) {
            DialogPane pane = onFx(() -> Window.getWindows().stream()
                    .filter(w -> w.isShowing() && w instanceof Stage && w.getScene().getRoot() instanceof DialogPane)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
            if (pane != null) {
                return pane;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog appeared");
    }

    public static void press(DialogPane pane, String buttonText) throws Exception {
        onFx(() -> {
            pane.getButtonTypes().stream().filter(type -> type.getText().equals(buttonText)).findFirst()
                    .map(type -> (Button) pane.lookupButton(type)).orElseThrow().fire();
            return null;
        });
    }
}
