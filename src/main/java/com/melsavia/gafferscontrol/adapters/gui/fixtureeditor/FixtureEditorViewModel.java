/*
 * Drives the fixture editor: it provides a FixtureEditorScope to its child view models, fills it
 * with a stored or blank fixture, and exposes its properties and commands to the view. open loads
 * a fixture by key, or a blank layout when the key is null or unknown. reload repeats open with
 * the remembered key and notifies subscribers. save sends the scope's contents to the save or
 * save-as use case and loads the persisted result back into the scope. Save, save-as and reload
 * are enabled only while the fixture has unsaved changes.
 */
package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.adapters.gui.ApplicationScope;
import com.melsavia.gafferscontrol.adapters.gui.SubViewModel;
import com.melsavia.gafferscontrol.adapters.gui.fixtureeditor.dialog.UserNotesDialog;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveAsFixtureCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;
import com.melsavia.gafferscontrol.application.storage.PersistenceException;
import com.melsavia.gafferscontrol.application.validation.ValidationException;
import com.melsavia.gafferscontrol.helpers.StringUtils;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.state.FixtureModel;
import com.melsavia.gafferscontrol.state.LookupTableModel;

import de.saxsys.mvvmfx.Context;
import de.saxsys.mvvmfx.InjectContext;
import de.saxsys.mvvmfx.InjectScope;
import de.saxsys.mvvmfx.ScopeProvider;
import de.saxsys.mvvmfx.utils.commands.Action;
import de.saxsys.mvvmfx.utils.commands.DelegateCommand;

import java.util.Optional;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableSet;

@ScopeProvider(scopes = FixtureEditorScope.class)
public class FixtureEditorViewModel implements SubViewModel {

	private static final String RELOAD_EVENT = "reload";

	@InjectScope
	private ApplicationScope appScope;

	@InjectScope
	private FixtureEditorScope editorScope;

	@InjectContext
	private Context context;

	/**
	 * This declaration must stay above the command fields, because instance initializers run in
	 * textual order and the save, save-as and reload commands take this property as their enable
	 * condition.
	 */
	private BooleanProperty dirtyProperty = new SimpleBooleanProperty(false);

	/**
	 * Holds the key of the fixture being edited, or null for a new one. reload reopens this key,
	 * and a successful save replaces it with the persisted id.
	 */
	private String originalFixture = null;

	/**
	 * The commands below read dirtyProperty, so they only follow the editor's dirty flag once this
	 * binding exists.
	 */
	public void initialize() {
		// Keep the dirty state in sync with the editor scope in both directions
		dirtyProperty.bindBidirectional(editorScope.dirty);
	}

	public ReadOnlyBooleanProperty openedProperty() {
		return editorScope.opened;
	}

	public ReadOnlyBooleanProperty dirtyProperty() {
		return editorScope.dirty;
	}

	StringProperty nameProperty() {
		return editorScope.nameProperty;
	}

	StringProperty manufacturerProperty() {
		return editorScope.manufacturerProperty;
	}

	IntegerProperty channelCountProperty() {
		return editorScope.channelCountProperty;
	}

	ChannelEditorViewModel[] mappedChannels() {
		return editorScope.mappedChannels;
	}

	ObservableSet<LookupTableModel> availableTables() {
		return editorScope.availableTables;
	}

	/**
	 * Joins a prefix that optionalStringBinding derives from the dirty flag with the name and the
	 * manufacturer, separated by " - ", and recomputes whenever any of them changes.
	 */
	public StringExpression displayTextProperty() {
		return Bindings
				.concat(StringUtils.optionalStringBinding(dirtyProperty, "* "), nameProperty(), " - ", manufacturerProperty());
	}

	DelegateCommand getSaveCommand() {
		return saveCommand;
	}

	DelegateCommand getSaveNewCommand() {
		return saveNewCommand;
	}

	DelegateCommand getReloadCommand() {
		return reloadCommand;
	}

	DelegateCommand getUserNotesCommand() {
		return userNotesCommand;
	}

	/**
	 * save(true) goes through the save use case and also passes the creation date and the previous
	 * version hash held by the scope.
	 */
	private final DelegateCommand saveCommand = new DelegateCommand(() -> new Action() {
		@Override
		protected void action() {
			save(true);
		}
	}, dirtyProperty);

	/**
	 * save(false) goes through the save-as use case, which receives neither the creation date nor
	 * the previous hash.
	 */
	private final DelegateCommand saveNewCommand = new DelegateCommand(() -> new Action() {
		@Override
		protected void action() {
			save(false);
		}
	}, dirtyProperty);

	private final DelegateCommand reloadCommand = new DelegateCommand(() -> new Action() {
		@Override
		protected void action() {
			reload();
		}
	}, dirtyProperty);

	/**
	 * This command has no enable condition. Writing the dialog result into userNotesProperty goes
	 * through the scope's listener, which stores the notes and marks the fixture dirty. An empty
	 * result changes nothing.
	 */
	private final DelegateCommand userNotesCommand = new DelegateCommand(() -> new Action() {
		@Override
		protected void action() {
			final UserNotesDialog userNotesDialog = new UserNotesDialog(
					editorScope.getUserNotes());
			final Optional<String> result = userNotesDialog.showAndWait();
			result.ifPresent(s -> editorScope.userNotesProperty.setValue(s));
		}
	});

	DelegateCommand getCloseCommand() {
		return closeCommand;
	}

	private final DelegateCommand closeCommand = new DelegateCommand(() -> new Action() {

		@Override
		protected void action() {
			close();
		}
	});

	/**
	 * Runs on the JavaFX thread because the table popup reads this set. Clearing it first drops
	 * tables that no longer exist.
	 */
	private void reloadAvailableItems() {
		Platform.runLater(() -> {
			availableTables().clear();
			availableTables().addAll(BeanConfiguration.getInstance().findAllLookupTablesUseCase().apply().stream()
					.map(lt -> LookupTableModel.fromQueryResponse(lt, false)).collect(Collectors.toList()));
		});
	}

	@Override
	public void open(String key) {
		originalFixture = key;
		// Page count times 8 gives the same slot count as the scope constructor, so 3 pages give
		// 24 slots. A key with no stored fixture falls back to this same blank layout.
		if (key == null) {
			int numberOfChannels = BeanConfiguration.getInstance()
					.getSelectedDeviceVersionInTheUserConfigurationUseCase().apply().getNumberOfFixtureEditorPages() * FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE;
			editorScope.setNewFixture(numberOfChannels);
		} else {
			Optional<FixtureQueryResponse> response = BeanConfiguration.getInstance().findFixtureUseCase()
					.apply(key);
			if (response.isPresent()) {
				editorScope.setFixture(response.map(FixtureModel::fromQueryResponse).get());
			} else {
				// TODO log to debug, something
				int numberOfChannels = BeanConfiguration.getInstance()
						.getSelectedDeviceVersionInTheUserConfigurationUseCase().apply().getNumberOfFixtureEditorPages() * FixtureEditorScope.NUMBER_OF_CHANNELS_PER_PAGE;
				editorScope.setNewFixture(numberOfChannels);
			}
		}
		// dirty is forced false last because setNewFixture leaves it true, so every freshly opened
		// fixture, new or loaded, starts clean.
		editorScope.opened.set(true);
		editorScope.dirty.set(false);
	}

	@Override
	public void reload() {
		// Reopening discards unsaved edits and restores the stored state of originalFixture, or a
		// blank fixture when it is null. Observers registered through onReload run after the
		// toast.
		reloadAvailableItems();
		open(originalFixture);
		appScope.showToast("Fixture Editor", "Fixture reloaded", false);
		publish(RELOAD_EVENT);
	}

	@Override
	public void save(boolean removePrevious) {
		// The work is queued on the JavaFX thread, so save returns before anything is persisted,
		// and errors surface only as toasts.
		Platform.runLater(() -> {
			try {
				FixtureQueryResponse persistedFixture;
				if (removePrevious) {
					persistedFixture = BeanConfiguration.getInstance().saveFixtureUseCase().apply(new SaveFixtureCommand(editorScope.getName(),
							editorScope.getManufacturer(),
							editorScope.getChannelCount(),
							editorScope
									.getUserNotes(),
							FixtureModel.toSaveChannelCommand(editorScope.getMappedChannels(),
									BeanConfiguration.getInstance().getSelectedDeviceVersionInTheUserConfigurationUseCase().apply()),
							editorScope.getDateCreated(),
							editorScope.getPreviousVersionHash()));
				} else {
					persistedFixture = BeanConfiguration.getInstance().saveAsFixtureUseCase()
							.apply(new SaveAsFixtureCommand(editorScope.getName(),
									editorScope.getManufacturer(),
									editorScope.getChannelCount(),
									editorScope.getUserNotes(),
									FixtureModel.toSaveChannelCommand(editorScope.getMappedChannels(),
											BeanConfiguration.getInstance().getSelectedDeviceVersionInTheUserConfigurationUseCase().apply())));
				}
				// Loading the persisted response resets the scope to what was stored.
				// originalFixture takes the new id, so a later reload opens the saved version.
				FixtureModel fixture = FixtureModel.fromQueryResponse(persistedFixture);
				originalFixture = fixture.getId();
				editorScope.setFixture(fixture);

				appScope.showToast("Fixture Editor", "Fixture saved", false);
				editorScope.dirty.set(false);
			} catch (ValidationException validationException) {
				// Only the first validation error is shown.
				appScope.showToast("Fixture Editor", "Error: " + validationException.getValidationErrors().get(0),
						true);
			} catch (PersistenceException e) {
				// setFixture is never reached on either failure path, so the scope stays dirty and
				// the save commands stay enabled for a retry.
				appScope.showToast("Fixture Editor", "Failed to persist", true);
			}
		});
	}

	@Override
	public void close() {
		editorScope.opened.set(false);
		// The editor switches to the fixture list only while it is the current app state, so
		// closing it while another screen is active leaves that screen in place.
		if (appScope.stateProperty().get() == FixtureEditorView.appState) {
			appScope.requestStateChange(ApplicationScope.AppState.FIXTURE_LIST);
		}
	}

	@Override
	public boolean isDirty() {
		return dirtyProperty().get();
	}

	@Override
	public void enter() {
		// enter fills the table set and exit empties it, so the set is populated only while the
		// editor is active.
		reloadAvailableItems();
	}

	@Override
	public void exit() {
		availableTables().clear();
	}

	public void onReload(Runnable reloadObserver) {
		// Each call adds another subscription. The observer runs on every reload event and ignores
		// the message payload.
		subscribe(RELOAD_EVENT, (messageName, eventObserver) -> reloadObserver.run());
	}
}
