package com.melsavia.gafferscontrol.adapters.gui.versionselection;

import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.userconfiguration.usecase.SaveSelectedDeviceVersionInTheUserConfigurationUseCase;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.scene.control.ChoiceDialog;

/**
 * Asks which device version the user has and stores the answer in the user configuration.
 */
public class DeviceVersionSelectionHandler {

    private final SaveSelectedDeviceVersionInTheUserConfigurationUseCase saveSelectionUseCase;

    public DeviceVersionSelectionHandler(SaveSelectedDeviceVersionInTheUserConfigurationUseCase saveSelectionUseCase) {
        this.saveSelectionUseCase = saveSelectionUseCase;
    }

    /**
     * Shows the dialog and waits; a choice is saved and given to onSelected, Cancel runs onCancel.
     */
    public void showDialogAndSaveSelection(Consumer<DeviceVersion> onSelected, Runnable onCancel) {
        ChoiceDialog<DeviceVersion> dialog = new ChoiceDialog<>(DeviceVersion.V1, Arrays.asList(DeviceVersion.values()));
        dialog.setTitle("Device version");
        dialog.setHeaderText("Which device version do you use?");
        dialog.setContentText("Device version:");
        Optional<DeviceVersion> selection = dialog.showAndWait();
        if (selection.isPresent()) {
            saveSelectionUseCase.apply(selection.get());
            onSelected.accept(selection.get());
        } else {
            onCancel.run();
        }
    }
}
