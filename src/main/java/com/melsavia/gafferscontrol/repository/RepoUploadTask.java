/*
 * Uploads locally stored libraries, fixtures or lookup tables, found by hash, to the remote
 * repository as a JavaFX background task. call resolves each hash through a find use case from
 * BeanConfiguration, converts the result into an upload request and sends it through the upload
 * gateway. Lookup tables referenced by channels are uploaded before their fixture, and fixtures
 * before their library, because each request carries the hashes the server returned for its parts.
 * Any exception aborts the run, which then reports failure and returns false.
 */
package com.melsavia.gafferscontrol.repository;

import com.melsavia.gafferscontrol.adapter.repository.json.fixture.ChannelUploadRequestResponse;
import com.melsavia.gafferscontrol.adapter.repository.json.fixture.FixtureUploadRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.library.LibraryUploadRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.lookuptable.LookupTableUploadRequest;
import com.melsavia.gafferscontrol.adapter.repository.json.lookuptable.ValueUploadRequestResponse;
import com.melsavia.gafferscontrol.adapter.repository.upload.ClientException;
import com.melsavia.gafferscontrol.adapter.repository.upload.RepositoryUploadGateway;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.ChannelQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.tools.ApiConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.concurrent.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepoUploadTask extends Task<Boolean> {

	private static final Logger logger = LoggerFactory.getLogger(RepoUploadTask.class);
	private ApiConnection apiConnection;
	private RepoModelType modelType;
	private List<String> hashes;
	/**
	 * Applied to every table, fixture and library request the task builds, not only the top-level
	 * items.
	 */
	private boolean makePublic;
	/**
	 * Defaults to false and is set only by the package-private constructor; when true, the
	 * overrides below discard every message and progress update.
	 */
	private boolean standalone = false;
	private RepositoryUploadGateway uploadGateway;

	public RepoUploadTask(ApiConnection apiConnection, RepositoryUploadGateway uploadGateway, RepoModelType modelType, List<String> hashes, boolean makePublic) {
		this.apiConnection = apiConnection;
		this.uploadGateway = uploadGateway;
		this.modelType = modelType;
		this.hashes = hashes;
		this.makePublic = makePublic;
	}

	RepoUploadTask(ApiConnection apiConnection, RepositoryUploadGateway uploadGateway, RepoModelType modelType, List<String> hashes, boolean makePublic, boolean standalone) {
		this(apiConnection, uploadGateway, modelType, hashes, makePublic);
		this.standalone = standalone;
	}

	@Override
	protected Boolean call() {
		try {

		    //upload
			uploadGateway.clearCache();
			updateProgress(0, hashes.size());
			switch (modelType) {
				case LIBRARY:
					// The stream is sequential, so each library is fully processed, its tables and
					// fixtures uploaded, before the next hash is resolved. A missing library
					// throws, and the catch below turns that into a false result.
					hashes.stream()
							.map(hash -> BeanConfiguration.getInstance().findLibraryUseCase().apply(hash))
							.map(response -> response.orElseThrow(() ->
									new RuntimeException("Cannot find given library")))
							.map(l -> {
								// The server returns a hash for each uploaded fixture, and these,
								// in library order, make up the library request.
								List<String> fixtureHashesCalculatedAtServer =  l.getFixtures().stream()
										.map(convertToFixtureRequestAndUploadItsLookupTables())
										.map(this::uploadFixture)
										.collect(Collectors.toList());
								return new LibraryUploadRequest(makePublic, l.getName(), fixtureHashesCalculatedAtServer);
							})
							.forEach(this::uploadLibrary);
					break;
				case FIXTURE:
					// Each fixture's channel tables are uploaded inside the conversion step, just
					// before the fixture itself is uploaded.
					hashes.stream()
							.map(hash -> BeanConfiguration.getInstance().findFixtureUseCase().apply(hash))
							.map(response -> response.orElseThrow(() ->
									new RuntimeException("Cannot find given fixture")))
							.map(convertToFixtureRequestAndUploadItsLookupTables())
							.forEach(this::uploadFixture);

					for (String hash : hashes) {
						Optional<FixtureQueryResponse> fixture = BeanConfiguration.getInstance().findFixtureUseCase().apply(hash);
						if (!fixture.isPresent()) {
							updateMessage("Cannot find fixture: \r\n" + hash);
							failed();
							return false;
						}
					}
					break;
				case LOOKUP_TABLE:
					// Progress counts tables; with four hashes, the third table sets progress to 3
					// of 4 just before its upload.
					AtomicInteger count = new AtomicInteger(0);
					hashes.stream()
							.map(hash -> BeanConfiguration.getInstance().findLookupTableUseCase().apply(hash))
							.map(response -> response.orElseThrow(() ->
									new RuntimeException("Cannot find given lookup table")))
							.map(this::convert)
							.peek(tl -> updateProgress(count.incrementAndGet(), hashes.size()))
							.forEach(this::uploadLookupTable);
					break;
				default:
					updateMessage("Invalid Model Type");
					failed();
					return false;
			}

			updateMessage("Finished");
			updateProgress(1, 1);

			succeeded();
		} catch (Exception e) {
			logger.error("Uplaod failed", e);
			updateMessage("Uploading failed");
			failed();
			return false;
		} finally {
		    uploadGateway.clearCache();
        }
		return true;
	}

	/**
	 * Builds the channel list for a fixture and, while doing so, uploads each channel's lookup
	 * table so the channel can carry the server's hash for it. Null slots in the mapped channel
	 * array are skipped, but the index i is kept as the channel position, so positions match the
	 * fixture's slots.
	 */
	private Function<FixtureQueryResponse, FixtureUploadRequest> convertToFixtureRequestAndUploadItsLookupTables() {
		return f -> {
			updateMessage("Uploading fixture " + f.getName());
			List<ChannelUploadRequestResponse> channels = new ArrayList<>();
			for (int i = 0; i < f.getMappedChannels().length; i++) {
				ChannelQueryResponse channelQueryResponse = f.getMappedChannels()[i];
				if (channelQueryResponse != null) {
					// Fixed-value channels upload no table, and their colour triple is replaced by
					// the first table value split into two bytes; for example, value 300 gives {0,
					// 1, 44}.
					if ("fixed value".equals(channelQueryResponse.getName())) {
						channels.add(new ChannelUploadRequestResponse(
								channelQueryResponse.getAddress(),
								new int[]{0, calculateGreen(channelQueryResponse), calculateBlue(channelQueryResponse)},
								null,
								channelQueryResponse.isPushable(),
								channelQueryResponse.getName(),
								i,
								channelQueryResponse.isHighRes(),
								channelQueryResponse.isDimmable()
						));
					} else {
					    // Channels without a table are sent with a null table hash.
					    String hashCalculatedAtServer = channelQueryResponse.getTable() == null ? null :
                                uploadLookupTable(convert(channelQueryResponse.getTable()));
						channels.add(new ChannelUploadRequestResponse(
								channelQueryResponse.getAddress(),
								new int[]{channelQueryResponse.getColorRed(), channelQueryResponse.getColorGreen(), channelQueryResponse.getColorBlue()},
								hashCalculatedAtServer,
								channelQueryResponse.isPushable(),
								channelQueryResponse.getName(),
								i,
								channelQueryResponse.isHighRes(),
								channelQueryResponse.isDimmable()
						));
					}
					// Progress here counts channels within the current fixture and replaces the
					// per-hash progress set in call; with eight slots, a non-null slot at index 7
					// reports 7 of 8.
					updateProgress(i, f.getMappedChannels().length);
				}
			}
			return convert(f, channels);
		};
	}

	/**
	 * ClientException is rethrown from a method with no throws clause, so it is unchecked; it
	 * passes out through the stream lambdas to the catch in call.
	 */
	private String uploadLookupTable(LookupTableUploadRequest table) {
        try {
            return uploadGateway.uploadLookupTables(table);
        } catch (ClientException e) {
            updateMessage("Uploading table failed.");
            throw e;
        }
	}

	private LookupTableUploadRequest convert(LookupTableQueryResponse table) {
		return new LookupTableUploadRequest(
				table.getName(),
				table.isSymmetric(),
				makePublic,
				table.getValues().stream()
						.map(v -> new ValueUploadRequestResponse(v.getText(), v.getValue()))
						.collect(Collectors.toList())
		);
	}

    private String uploadFixture(FixtureUploadRequest fixtureRequest) {
	    try {
            // Returns the hash the server computed for the fixture, which the library request then
            // references.
            return uploadGateway.uploadFixtures(fixtureRequest);
        } catch (ClientException e) {
            logger.error("Uploading fixture failed", e);
            updateMessage("Uploading fixture failed");
            throw e;
        }
    }

    private String uploadLibrary(LibraryUploadRequest libraryUploadRequest) {
	    try {
	        updateMessage("Uploading library " + libraryUploadRequest.getName());
            return uploadGateway.uploadLibraries(libraryUploadRequest);
        } catch (ClientException e) {
            logger.error("Uploading library failed", e);
            updateMessage("Uploading library failed");
            throw e;
        }
    }

	/**
	 * The fixture's device version is sent as its API key.
	 */
	private FixtureUploadRequest convert(FixtureQueryResponse fixture, List<ChannelUploadRequestResponse> channels) {
		return new FixtureUploadRequest(
				makePublic,
				fixture.getName(),
				fixture.getChannelCount(),
				fixture.getDeviceVersion().getApiKey(),
				fixture.getUserNotes(),
				channels,
                fixture.getManufacturer()
		);
	}

	/**
	 * Low byte of the first table value, or 0 when there is no table or it has no values.
	 */
	private static int calculateBlue(ChannelQueryResponse channel) {
		if (channel.getTable() != null && channel.getTable().getValues() != null &&
				!channel.getTable().getValues().isEmpty()) {
			return (channel.getTable().getValues().get(0).getValue() % 256);
		}
		return 0;
	}

	/**
	 * High part of the first table value, divided by 256; paired with calculateBlue, a value of
	 * 513 becomes green 2 and blue 1.
	 */
	private static int calculateGreen(ChannelQueryResponse channel) {
		if (channel.getTable() != null && channel.getTable().getValues() != null && !
				channel.getTable().getValues().isEmpty()) {
			return channel.getTable().getValues().get(0).getValue() / 256;
		}
		return 0;
	}

	/**
	 * Gathers the non-null fixtures of the given libraries into a TreeSet, which orders them and
	 * drops duplicates by natural ordering, so the elements must be Comparable or adding them
	 * throws ClassCastException.
	 */
	private Set<FixtureQueryResponse> getLibraryDependencies(List<LibraryQueryResponse> libraries) {
	    Set<FixtureQueryResponse> fixtures = new TreeSet<>();
        for (LibraryQueryResponse library : libraries) {
            for (FixtureQueryResponse fixture : library.getFixtures()) {
                if (fixture != null) {
                    fixtures.add(fixture);
                }
            }
        }
        return fixtures;
    }

    /**
     * Collects each channel's table, skipping null channels and channels without a table; the
     * TreeSet removes tables that compare equal, so a table shared by several channels appears
     * once.
     */
    private Set<LookupTableQueryResponse> getFixtureDependencies(List<FixtureQueryResponse> fixtures) {
        Set<LookupTableQueryResponse> tables = new TreeSet<>();
        for (FixtureQueryResponse fixture : fixtures) {
            for (ChannelQueryResponse channel : fixture.getMappedChannels()) {
                if (channel != null && channel.getTable() != null) {
                    tables.add(channel.getTable());
                }
            }
        }
        return tables;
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
