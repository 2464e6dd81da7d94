/*
 * Downloads items from the remote repository by hash and stores them locally, as a JavaFX
 * background task that returns true once every hash is handled. call walks the hashes in order.
 * For each hash it branches on the model type, fetches JSON documents through the API connection,
 * turns them into models with JsonReader and passes save commands to use cases obtained from
 * BeanConfiguration. Progress and status text go through two helpers that place each step within
 * the whole run, and the overridden update methods drop all such reports when the task is
 * standalone.
 */
package com.melsavia.gafferscontrol.repository;

import com.melsavia.gafferscontrol.application.library.usecase.save.SaveDownloadedLibraryCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveDownloadedLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveTableValueCommand;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.state.FixtureModel;
import com.melsavia.gafferscontrol.state.LibraryModel;
import com.melsavia.gafferscontrol.state.LookupTableModel;
import com.melsavia.gafferscontrol.state.converters.JsonReader;
import com.melsavia.gafferscontrol.tools.ApiConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepoDownloadTask extends Task<Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(RepoDownloadTask.class);
	private ApiConnection apiConnection;
	private RepoModelType modelType;
	private List<String> hashes;
	/**
	 * Zero-based position of the hash being processed. It advances only after a hash has been
	 * stored without error, and the progress and message helpers read it to place each step within
	 * the whole run.
	 */
	private int hashIndex;
	/**
	 * When true, the overrides below discard every message and progress update, including the
	 * final ones.
	 */
	private boolean standalone;

	public RepoDownloadTask(ApiConnection apiConnection, RepoModelType modelType, List<String> hashes, boolean standalone) {
		this.apiConnection = apiConnection;
		this.modelType = modelType;
		this.hashes = hashes;
		this.standalone = standalone;
	}

	@Override
	protected Boolean call() {
		// Hashes are handled one after another, and a failure on one returns at once, so later
		// hashes in the list are not processed.
		for (String hash : hashes) {
			try {
				switch (modelType) {
				case LIBRARY:
					updateMessageLocal("Fetching library");
					// A library takes six steps; for example, with three hashes, hashIndex 1 and
					// step 4, progress reads 10 of 18.
					updateProgressLocal(0, 6);
					JSONObject libraryJson = apiConnection.requestData("GET", "v2/libraries/" + hash, null).getJSONObject("data");

					updateMessageLocal("Fetching fixtures");
					updateProgressLocal(1, 6);
					JSONArray fixturesJson = apiConnection.requestData("GET",
							"v2/libraries/" + hash + "/fixtures", null).getJSONArray("data");

					updateMessageLocal("Fetching lookup tables");
					updateProgressLocal(2, 6);
					JSONArray tablesJson = apiConnection.requestData("GET",
							"v2/libraries/" + hash + "/lookup-tables", null).getJSONArray("data");

					updateMessageLocal("Storing lookup tables");
					updateProgressLocal(3, 6);
					// Lookup tables are stored first, then the fixtures, then the library; array
					// entries that are not JSON objects are skipped.
					for (Object item : tablesJson) {
						if(item instanceof JSONObject){
							LookupTableModel tableModel = JsonReader.createTable((JSONObject) item);
							// Library tables go through the downloaded-table use case, with the
							// device version selected in the user configuration read afresh for
							// each table.
							BeanConfiguration.getInstance().saveDownloadedLookupTableUseCase().apply(
									new SaveDownloadedLookupTableCommand(
											tableModel.getName(),
											tableModel.isSymmetric(),
											tableModel.getValues().stream().map(t ->
													new SaveTableValueCommand(t.getText(), t.getValue())).collect(Collectors.toList()),
											tableModel.getDateCreated(),
											BeanConfiguration.getInstance().getSelectedDeviceVersionInTheUserConfigurationUseCase().apply()
							));
						}
					}

					updateMessageLocal("Storing fixtures");
					updateProgressLocal(4, 6);
					// Fixtures are kept in the order they were stored so that the library command
					// built below can list them.
					List<FixtureModel> fixtures = new ArrayList<>();
					for (Object item : fixturesJson) {
						if(item instanceof JSONObject){
							FixtureModel fixtureModel = JsonReader.createFixture((JSONObject) item);
							BeanConfiguration.getInstance().saveDownloadedFixtureUseCase().apply(
									fixtureModel.toSaveDownloadedCommand()
							);
							fixtures.add(fixtureModel);
						}
					}

					updateMessageLocal("Storing library");
					updateProgressLocal(5, 6);
					LibraryModel libraryModel = JsonReader.createLibrary(libraryJson);
					BeanConfiguration.getInstance().saveDownloadedLibraryUseCase().apply(
							new SaveDownloadedLibraryCommand(libraryModel.getName(),
									fixtures.stream().map(f -> f == null ? null : f.toSaveCommand()).collect(Collectors.toList()),
									libraryModel.getDateCreated()
					));
					break;
				case FIXTURE:
					updateMessageLocal("Fetching fixture");
					// A fixture takes four steps, and unlike the library path its tables go
					// through the plain lookup-table save use case with a null fifth argument.
					updateProgressLocal(0, 4);
					JSONObject fixtureJson = apiConnection.requestData("GET", "v2/fixtures/" + hash, null).getJSONObject("data");

					updateMessageLocal("Fetching lookup tables");
					updateProgressLocal(1, 4);
					tablesJson = apiConnection.requestData("GET", "v2/fixtures/" + hash + "/lookup-tables", null).getJSONArray("data");

					updateMessageLocal("Storing lookup tables");
					updateProgressLocal(2, 4);
					for (Object item : tablesJson) {
						if(item instanceof JSONObject){
							LookupTableModel tableModel = JsonReader.createTable((JSONObject) item);
							BeanConfiguration.getInstance().saveLookupTableUseCase().apply(
									new SaveLookupTableCommand(
											tableModel.getName(),
											tableModel.isSymmetric(),
											tableModel.getValues().stream().map(t ->
													new SaveTableValueCommand(t.getText(), t.getValue())).collect(Collectors.toList()),
											tableModel.getDateCreated(),
											null,
											BeanConfiguration.getInstance().getSelectedDeviceVersionInTheUserConfigurationUseCase().apply()
							));
						}
					}

					updateMessageLocal("Storing fixture");
					updateProgressLocal(3, 4);
					FixtureModel fixtureModel = JsonReader.createFixture(fixtureJson);
					BeanConfiguration.getInstance().saveDownloadedFixtureUseCase().apply(
							fixtureModel.toSaveDownloadedCommand()
					);
					break;
				case LOOKUP_TABLE:
					updateMessageLocal("Fetching lookup table");
					updateProgressLocal(0, 2);
					// A single table takes two steps and is read straight from the response's data
					// object.
					JSONObject tableJson = apiConnection.requestData("GET", "v2/lookup-tables/" + hash, null).getJSONObject("data");

					updateMessageLocal("Storing lookup table");
					updateProgressLocal(1, 2);
					LookupTableModel tableModel = JsonReader.createTable(tableJson);
					BeanConfiguration.getInstance().saveLookupTableUseCase().apply(
							new SaveLookupTableCommand(
									tableModel.getName(),
									tableModel.isSymmetric(),
									tableModel.getValues().stream().map(t ->
											new SaveTableValueCommand(t.getText(), t.getValue())).collect(Collectors.toList()),
									tableModel.getDateCreated(),
									null,
									BeanConfiguration.getInstance().getSelectedDeviceVersionInTheUserConfigurationUseCase().apply()
					));
					break;
				default:
					updateMessageLocal("Invalid model type");
					logger.error("Invalid model type {}", modelType);
					// An unknown model type ends the whole task at the first hash, whatever the
					// rest of the list holds.
					failed();
					return false;
				}
			} catch (NullPointerException ex) {
				logger.error("Failed to download from the remote repository", ex);
				updateMessageLocal("Error during request");
				failed();
				return false;
			}

			hashIndex++;
		}

		// These calls go through the overrides, so a standalone run reports nothing even at the
		// end.
		updateMessage("Finished");
		updateProgress(1, 1);

		succeeded();
		return true;
	}

	private void updateMessageLocal(String message) {
		// Prefixes a one-based counter, so the second of three hashes shows "2/3: Fetching
		// fixtures".
		this.updateMessage((hashIndex + 1) + "/" + hashes.size() + ": " + message);
	}

	private void updateProgressLocal(int progress, int steps) {
		// Maps a step within the current hash onto the whole run by giving each hash the same
		// number of steps, which holds because modelType is fixed for the task.
		this.updateProgress((hashIndex * steps) + progress, hashes.size() * steps);
	}

	@Override
	protected void updateMessage(String message) {
		if (!standalone)
			super.updateMessage(message);
	}

	@Override
	protected void updateProgress(long workDone, long max) {
		if (!standalone)
			super.updateProgress(workDone, max);
	}

}
