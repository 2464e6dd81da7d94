/*
 * Holds the main window's state as JavaFX properties for the view to bind to, and drives loading,
 * deleting and transferring items. Items come from use cases of the shared bean configuration and
 * are shown as hash and label pairs. The list reloads when the type changes, when the list screen
 * becomes current, after a delete and when a transfer ends. Uploads and downloads run as
 * background tasks on daemon threads; their message and progress stay bound to properties until
 * they end, and a toast reports the result.
 */
package com.melsavia.gafferscontrol.adapters.gui;

import com.melsavia.gafferscontrol.GaffersPreferences;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.repository.RepoDownloadTask;
import com.melsavia.gafferscontrol.repository.RepoModelType;
import com.melsavia.gafferscontrol.repository.RepoUploadTask;
import com.melsavia.gafferscontrol.tools.ApiConnection;

import de.saxsys.mvvmfx.InjectScope;
import de.saxsys.mvvmfx.ScopeProvider;
import de.saxsys.mvvmfx.ViewModel;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.util.Pair;

/**
 * The main window: the list of local items (hash and label) of the chosen type, the fixture list
 * actions, and the repository upload and download. It also switches between the screens.
 */
@ScopeProvider(scopes = ApplicationScope.class)
public class ApplicationViewModel implements ViewModel {

	@InjectScope
	private ApplicationScope appScope;

	/**
	 * Screens are kept by state. A state with no registered screen, such as the list, is skipped
	 * on enter and exit.
	 */
	private final Map<ApplicationScope.AppState, SubViewModel> screens = new EnumMap<>(ApplicationScope.AppState.class);

	final ObjectProperty<RepoModelType> itemType = new SimpleObjectProperty<>(RepoModelType.FIXTURE);
	final ObservableList<Pair<String, String>> items = FXCollections.observableArrayList();
	final BooleanProperty makePublic = new SimpleBooleanProperty(false);
	final StringProperty downloadHash = new SimpleStringProperty("");
	final StringProperty taskMessage = new SimpleStringProperty("");
	final DoubleProperty taskProgress = new SimpleDoubleProperty(0);
	final BooleanProperty taskRunning = new SimpleBooleanProperty(false);

	public void initialize() {
		itemType.addListener((observable, oldType, newType) -> loadItems());
		appScope.stateProperty().addListener((observable, oldState, newState) -> {
			// The old screen's exit runs before the new screen's enter.
			if (screens.containsKey(oldState)) {
				screens.get(oldState).exit();
			}
			if (screens.containsKey(newState)) {
				screens.get(newState).enter();
			}
			if (newState == ApplicationScope.AppState.FIXTURE_LIST) {
				loadItems();
			}
		});
		loadItems();
	}

	ApplicationScope getAppScope() {
		return appScope;
	}

	void registerScreen(ApplicationScope.AppState state, SubViewModel screen) {
		screens.put(state, screen);
	}

	void loadItems() {
		BeanConfiguration beans = BeanConfiguration.getInstance();
		switch (itemType.get()) {
			case FIXTURE:
				// Fixture labels read "name - manufacturer"; tables and libraries show only their
				// name, and every other type loads libraries.
				items.setAll(beans.findAllFixturesUseCase().apply().stream()
						.map(f -> new Pair<>(f.getHash(), f.getName() + " - " + f.getManufacturer())).toList());
				break;
			case LOOKUP_TABLE:
				items.setAll(beans.findAllLookupTablesUseCase().apply().stream()
						.map(t -> new Pair<>(t.getHash(), t.getName())).toList());
				break;
			default:
				items.setAll(beans.findAllLibrariesUseCase().apply().stream()
						.map(l -> new Pair<>(l.getHash(), l.getName())).toList());
		}
	}

	/**
	 * Opens the fixture editor on the stored fixture, or on a new one when the hash is null.
	 */
	void openFixture(String hash) {
		// Needs the editor screen to be registered first, which the view does in its initialize.
		// open runs before the state switch, so the screen already holds the fixture when its
		// enter is called.
		screens.get(ApplicationScope.AppState.FIXTURE_EDITOR).open(hash);
		appScope.requestStateChange(ApplicationScope.AppState.FIXTURE_EDITOR);
	}

	void deleteFixture(String hash) {
		BeanConfiguration.getInstance().getDeleteFixtureUseCase().apply(hash);
		loadItems();
		appScope.showToast("Fixtures", "Fixture deleted", false);
	}

	void upload(List<String> hashes) {
		run("Upload", new RepoUploadTask(apiConnection(), BeanConfiguration.getInstance().repositoryUploadGateway(), itemType.get(),
				hashes, makePublic.get()));
	}

	void download() {
		// Download takes one hash from the field, with the surrounding whitespace trimmed.
		run("Download", new RepoDownloadTask(apiConnection(), itemType.get(), List.of(downloadHash.get().trim()), false));
	}

	private ApiConnection apiConnection() {
		// The token and login are read from the preferences again for each task. Empty strings are
		// used when none is stored.
		return new ApiConnection(GaffersPreferences.preferences.get("RepoToken", ""), BeanConfiguration.REPOSITORY_URL,
				GaffersPreferences.preferences.get("RepoLogin", ""));
	}

	/**
	 * Runs the task in the background, shows its progress and messages, and reloads the list when
	 * it ends.
	 */
	private void run(String title, Task<Boolean> task) {
		// While bound, these properties follow the task's message and progress updates.
		taskMessage.bind(task.messageProperty());
		taskProgress.bind(task.progressProperty());
		taskRunning.set(true);
		// A task that succeeds but returns false or null counts as failed, and its last message is
		// shown as an error toast.
		task.setOnSucceeded(event -> finish(title, task, Boolean.TRUE.equals(task.getValue())));
		task.setOnFailed(event -> finish(title, task, false));
		// A daemon thread does not keep the JVM alive while a transfer is still running.
		Thread thread = new Thread(task, title);
		thread.setDaemon(true);
		thread.start();
	}

	private void finish(String title, Task<Boolean> task, boolean done) {
		taskMessage.unbind();
		taskProgress.unbind();
		taskRunning.set(false);
		// Both task handlers call finish on the JavaFX thread, so the list can be reloaded here
		// directly.
		loadItems();
		appScope.showToast(title, done ? "Finished" : task.getMessage(), !done);
	}
}
