/*
 * Starts the JavaFX client. Before the main window is built, it checks whether a device version is
 * stored in the user configuration; if not, it shows the selection dialog and exits the process if
 * the dialog's second callback fires. It then loads ApplicationView through mvvmFX, titles the
 * window with the packaged version, and shows it. On shutdown it calls the entity manager's
 * transaction hook and then its application hook.
 */
package com.melsavia.gafferscontrol.main;

import com.melsavia.gafferscontrol.adapters.gui.ApplicationView;
import com.melsavia.gafferscontrol.adapters.gui.versionselection.DeviceVersionSelectionHandler;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.DeviceSelectionExistsInConfigurationUseCase;
import com.melsavia.gafferscontrol.helpers.EntityManagerDecorator;

import de.saxsys.mvvmfx.FluentViewLoader;
import de.saxsys.mvvmfx.ViewTuple;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends Application {
    private static final Logger logger = LoggerFactory.getLogger(Main.class);
    private static Main instance;

    /**
     * Field initializers run when JavaFX constructs Main, before start. This is therefore where
     * BeanConfiguration is first loaded and its repository client created.
     */
    private DeviceVersionSelectionHandler deviceSelectionHandler = BeanConfiguration.getInstance().deviceVersionSelectionHandler();
    private DeviceSelectionExistsInConfigurationUseCase deviceSelectionExistsInConfigurationUseCase = BeanConfiguration.getInstance().deviceSelectionExistsInConfigurationUseCase();


    @Override
    public void start(Stage primaryStage) {
        // Published for getInstance, which returns null until start has run.
        instance = this;

        logger.debug("[APP] Initializing");

        // We show device selection
        if (!deviceSelectionExistsInConfigurationUseCase.apply()) {
            // The first callback ignores the chosen selection. The second shuts down JavaFX and
            // then the JVM, so in that case the window below is never built.
            deviceSelectionHandler.showDialogAndSaveSelection(s -> {
            }, () -> {
                Platform.exit();
                System.exit(0);
            });
        }

        ViewTuple tuple = FluentViewLoader.fxmlView(ApplicationView.class).load();
        Parent root = tuple.getView();

        String version = Main.class.getPackage().getImplementationVersion();
        // getImplementationVersion is null when the class does not come from a jar whose manifest
        // sets it, such as a run from an IDE, so a fixed label is used instead.
        if (version==null) {
            version="2.x dev";
        }
        primaryStage.setTitle("Gaffers Control Client - v" + version);

        primaryStage.setScene(new Scene(root));
        primaryStage.show();
        // The minimum size is applied after show; the stage keeps these limits for any later
        // resizing.
        primaryStage.setMinWidth(1280);
        primaryStage.setMinHeight(800);

        logger.info("[APP] Started");
    }


    @Override
    public void stop() {
        logger.debug("[APP] Cleanup");

        // The transaction hook is called before the application hook.
        EntityManagerDecorator.getInstance().onCloseTransaction();
        EntityManagerDecorator.getInstance().onCloseApplication();

        logger.debug("[APP] Closed");
    }


    /**
     * @return Returns the singleton instance of the Main class.
     */
    public static Main getInstance() {
        return instance;
    }


    public static void main(String[] args) {
        // launch constructs Main and calls start on the JavaFX application thread; it returns only
        // after the platform exits.
        launch(args);
    }
}
