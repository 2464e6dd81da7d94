/*
 * Holds the state shared by the fixture editor's view models: name, manufacturer, channel count
 * and notes as JavaFX properties, an array of per-slot channel editors, the lookup tables offered
 * for selection, and opened and dirty flags. Each property listener copies the new value into a
 * plain field and sets dirty, and the getters read those fields. setNewFixture or setFixture loads
 * the state. getMappedChannels and the getters read it back for saving.
 */
package com.melsavia.gafferscontrol.adapters.gui.fixtureeditor;

import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.state.ChannelModel;
import com.melsavia.gafferscontrol.state.FixtureModel;
import com.melsavia.gafferscontrol.state.LookupTableModel;

import de.saxsys.mvvmfx.Scope;

import java.util.Date;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.scene.paint.Color;
import javafx.util.Pair;

public class FixtureEditorScope implements Scope {

	/**
	 * Slots are grouped into pages of this size, and the last slot of each page gets a constant
	 * editor instead of a regular channel editor.
	 */
	static final int NUMBER_OF_CHANNELS_PER_PAGE = 8;

	final BooleanProperty opened = new SimpleBooleanProperty(false);
	final BooleanProperty dirty = new SimpleBooleanProperty(false);

	final StringProperty nameProperty = new SimpleStringProperty();
	final StringProperty manufacturerProperty = new SimpleStringProperty();
	final StringProperty userNotesProperty = new SimpleStringProperty();
	final IntegerProperty channelCountProperty = new SimpleIntegerProperty();

	final ObservableSet<LookupTableModel> availableTables = FXCollections.observableSet(new TreeSet<>());

	private int channelCount;
	private String manufacturer;
	private String name;
	private String userNotes;
	private Date dateCreated = null;
	private String previousVersionHash = null;

	/**
	 * setFixture reuses these slot objects, and only setNewFixture replaces the array.
	 */
	ChannelEditorViewModel[] mappedChannels = null;

	private final TableSelectionPopup tableSelectionPopup = new TableSelectionPopup(availableTables);

	public FixtureEditorScope() {
		// Init channels here, so that they always exist even when we create a new fixture
		int numberOfChannels = BeanConfiguration.getInstance()
				.getSelectedDeviceVersionInTheUserConfigurationUseCase().apply().getNumberOfFixtureEditorPages() * NUMBER_OF_CHANNELS_PER_PAGE;
		mappedChannels = new ChannelEditorViewModel[numberOfChannels];
		for (int i = 0; i < numberOfChannels; i++) {
			// (i + 1) % 8 == 0 picks the last slot of each page: 2 pages give 16 slots, and
			// indices 7 and 15 become ConstantEditorViewModel.
			if (((i + 1) % NUMBER_OF_CHANNELS_PER_PAGE) == 0) {
				mappedChannels[i] = new ConstantEditorViewModel(i, this);
			} else {
				mappedChannels[i] = new ChannelEditorViewModel(i, this);
			}
		}

		// A change listener fires only when the value actually changes, so writing the same value
		// again leaves both the field and dirty untouched.
		nameProperty.addListener((observableValue, oldValue, newValue) -> {
			name = newValue;
			dirty.set(true);
		});
		manufacturerProperty.addListener((observableValue, oldValue, newValue) -> {
			manufacturer = newValue;
			dirty.set(true);
		});

		userNotesProperty.addListener((observableValue, oldValue, newValue) -> {
			userNotes = newValue;
			dirty.set(true);
		});

		channelCountProperty.addListener((observableValue, oldValue, newValue) -> {
			channelCount = newValue.intValue();
			dirty.set(true);
		});
	}

	/**
	 * Queues the popup as a FutureTask on the JavaFX application thread and waits on get(), so the
	 * caller blocks until the popup closes and receives showAndWait's result. If the wait is
	 * interrupted or the task throws, the trace is printed and an empty Optional is returned.
	 */
	Optional<Pair<Boolean, LookupTableModel>> showTableSelectionPopup(LookupTableModel selected) {
		Optional<Pair<Boolean, LookupTableModel>> result = Optional.empty();
		try {
			FutureTask<Optional<Pair<Boolean, LookupTableModel>>> tableSelectionPopupTask = new FutureTask<>(
					() -> {
						// TODO Fix me -> Bad design! we should not call side effects here
						tableSelectionPopup.setSelectedTable(selected);
						return tableSelectionPopup.showAndWait();
					});
			Platform.runLater(tableSelectionPopupTask);
			result = tableSelectionPopupTask.get();
		} catch (InterruptedException | ExecutionException e) {
			// TODO log something here
			e.printStackTrace();
		}
		return result;
	}

	// Used when creating a new Fixture from scratch
	public void setNewFixture(int numberOfChannels) {

		// Init channels
		mappedChannels = new ChannelEditorViewModel[numberOfChannels];
		// Uses the same page layout as the constructor, but clears every slot so that only channel
		// 0 gets the default white "Intensity" channel.
		for (int i = 0; i < numberOfChannels; i++) {
			if (((i + 1) % NUMBER_OF_CHANNELS_PER_PAGE) == 0) {
				mappedChannels[i] = new ConstantEditorViewModel(i, this);
			} else {
				mappedChannels[i] = new ChannelEditorViewModel(i, this);
			}
			mappedChannels[i].set(null);
		}

		// Add default channel
		mappedChannels[0].set(new ChannelModel("Intensity", 1, false, true, true, Color.WHITE, null));
		dirty.set(true);

		// The fields are also assigned directly, because no listener fires when a property already
		// holds "" or 0. The metadata are reset only through their fields.
		nameProperty.set("");
		manufacturerProperty.set("");
		userNotesProperty.set("");
		channelCountProperty.setValue(0);
		name = "";
		manufacturer = "";
		channelCount = 0;
		userNotes = "";
		dateCreated = null;
		previousVersionHash = null;
	}

	public void setFixture(FixtureModel fixture) {
		nameProperty.set(fixture.getName());
		manufacturerProperty.set(fixture.getManufacturer());
		channelCountProperty.set(fixture.channelCount());
		userNotesProperty.set(fixture.getUserNotes());
		name = fixture.getName();
		manufacturer = fixture.getManufacturer();
		channelCount = fixture.channelCount();
		userNotes = fixture.getUserNotes();

		// Slots past the end of the fixture's channel array are cleared, and fixture channels
		// beyond this array's length are not copied.
		for (int i = 0; i < mappedChannels.length; i++) {
			if (i < fixture.getMappedChannels().length) {
				mappedChannels[i].set(fixture.getMappedChannels()[i]);
			} else {
				mappedChannels[i].set(null);
			}
		}

		dateCreated = fixture.getDateCreated();
		previousVersionHash = fixture.getHash();

		// This must stay last: the property writes above trigger listeners that set dirty, and a
		// freshly loaded fixture should start clean.
		dirty.set(false);
	}

	/**
	 * The result has one entry per slot. An entry is left null where the slot is null or its
	 * isNull flag is set.
	 */
	public ChannelModel[] getMappedChannels() {
		ChannelModel[] values = new ChannelModel[mappedChannels.length];
		for (int i = 0; i < mappedChannels.length; i++) {
			if (mappedChannels[i] != null) {
				if (!mappedChannels[i].isNull.get()) {
					values[i] = mappedChannels[i].get();
				}
			}
		}
		return values;
	}

	public String getName() {
		return name;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public int getChannelCount() {
		return channelCount;
	}

	public String getUserNotes() {
		return userNotes;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public String getPreviousVersionHash() {
		return previousVersionHash;
	}
}
