/*
 * Exercises the fixture, library and lookup-table use cases from BeanConfiguration against the
 * shared local store, with V1 as the selected device version. Fixtures are created through
 * TestSupport.saveFixture and turned into save commands through FixtureModel, so libraries and new
 * versions reuse what the store returned. The tests cover saving, lookup by hash, search, save-as
 * copies, replacing a version through its old hash, downloads that keep their creation date, and
 * deletion. The store keeps items from other tests, so listings are checked for containment rather
 * than exact contents.
 */
package com.melsavia.gafferscontrol.application;

import static com.melsavia.gafferscontrol.TestSupport.saveFixture;
import static com.melsavia.gafferscontrol.TestSupport.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsavia.gafferscontrol.TestSupport;
import com.melsavia.gafferscontrol.application.fixture.usecase.query.FixtureQueryResponse;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveDownloadedFixtureCommand;
import com.melsavia.gafferscontrol.application.fixture.usecase.save.SaveFixtureCommand;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveAsLibraryCommand;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveDownloadedLibraryCommand;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveLibraryCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveAsLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveDownloadedLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveTableValueCommand;
import com.melsavia.gafferscontrol.application.storage.PersistenceException;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.main.BeanConfiguration;
import com.melsavia.gafferscontrol.state.FixtureModel;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The fixture, library and lookup-table use cases as BeanConfiguration builds them, on the local store.
 */
class LocalStoreUseCasesTest {

    /**
     * Built for each test instance; building it also stores V1 as the selected device version.
     */
    private final BeanConfiguration beans = TestSupport.beans(DeviceVersion.V1);

    private static List<String> names(List<FixtureQueryResponse> fixtures) {
        return fixtures.stream().map(FixtureQueryResponse::getName).toList();
    }

    private static SaveFixtureCommand command(FixtureQueryResponse fixture) {
        // Turns a stored fixture back into the save command that libraries and fixture saves take.
        return FixtureModel.fromQueryResponse(fixture).toSaveCommand();
    }

    @Test
    void fixturesAreSavedFoundSearchedReplacedAndDeleted() {
        FixtureQueryResponse spot = saveFixture("Alpha Spot", null);
        FixtureQueryResponse wash = saveFixture("Beta Wash", null);
        // The store holds items from other tests too, so only containment is checked.
        assertTrue(names(beans.findAllFixturesUseCase().apply()).containsAll(List.of("Alpha Spot", "Beta Wash")));
        // Search matches any substring of the name: "ta Wa" falls inside "Beta Wash" but not
        // "Alpha Spot".
        assertEquals(List.of("Beta Wash"), names(beans.searchFixtureUseCase().apply("ta Wa")));
        assertEquals("Alpha Spot", beans.getFixtureUseCase().apply(spot.getHash()).getName());
        // get and find differ on an unknown hash: get throws PersistenceException, while find
        // returns an empty result.
        assertThrows(PersistenceException.class, () -> beans.getFixtureUseCase().apply("missing"));
        assertTrue(beans.findFixtureUseCase().apply("missing").isEmpty());
        // This save holds the 15-character name, so the next save with the same name must get a
        // different one.
        saveFixture("Fifteen Chars A", null);
        // Example: "Fifteen Chars A" is already 15 characters, so the copy's 1 replaces the last
        // character instead of being appended, giving "Fifteen Chars 1".
        assertEquals("Fifteen Chars 1", saveFixture("Fifteen Chars A", null).getName(), "a renamed copy keeps to the 15 characters");

        // The library refers to spot's current hash, which the save below replaces.
        LibraryQueryResponse library = beans.saveAsLibraryUseCase().apply(new SaveAsLibraryCommand("Rig", List.of(command(spot))));
        FixtureModel edited = FixtureModel.fromQueryResponse(spot);
        // Passing the old creation date and hash makes this a replacement of spot, here with a
        // different manufacturer.
        FixtureQueryResponse newVersion = beans.saveFixtureUseCase().apply(new SaveFixtureCommand("Alpha Spot", "Other", 2, "",
                FixtureModel.toSaveChannelCommand(edited.getMappedChannels(), DeviceVersion.V1), spot.getDateCreated(), spot.getHash()));
        // After the replacement the old hash no longer exists in the store.
        assertTrue(beans.findFixtureUseCase().apply(spot.getHash()).isEmpty());
        // A library that held the old version now lists the new version's hash.
        assertEquals(List.of(library.getName()), beans.findAllLibrariesWhoHaveTheGivenFixtureUseCase().apply(newVersion.getHash())
                .stream().map(LibraryQueryResponse::getName).toList());

        beans.getDeleteFixtureUseCase().apply(wash.getHash());
        assertFalse(names(beans.findAllFixturesUseCase().apply()).contains("Beta Wash"));

        // A fixed creation date, so the stored date can be compared exactly.
        Date created = new Date(1_000_000_000_000L);
        // A downloaded fixture keeps the creation date given in its command.
        FixtureQueryResponse downloaded = beans.saveDownloadedFixtureUseCase().apply(new SaveDownloadedFixtureCommand("Gamma Beam", "Acme", 2, "n",
                FixtureModel.toSaveChannelCommand(edited.getMappedChannels(), DeviceVersion.V1), created, DeviceVersion.V1));
        assertEquals(created, beans.getFixtureUseCase().apply(downloaded.getHash()).getDateCreated());
    }

    @Test
    void librariesAreSavedFoundRenamedReplacedAndDeleted() {
        FixtureQueryResponse fixture = saveFixture("Lib Fixture", null);
        LibraryQueryResponse first = beans.saveAsLibraryUseCase().apply(new SaveAsLibraryCommand("Theatre", List.of(command(fixture))));
        // A save-as with a name already taken yields a copy under another name and hash. The
        // assertion message shows the name the copy got.
        LibraryQueryResponse copy = beans.saveAsLibraryUseCase().apply(new SaveAsLibraryCommand("Theatre", List.of(command(fixture))));
        assertTrue(!copy.getName().equals("Theatre") && !copy.getHash().equals(first.getHash()), copy.getName());
        assertEquals(List.of("Lib Fixture"), beans.getLibraryUseCase().apply(first.getHash()).getFixtures().stream()
                .map(FixtureQueryResponse::getName).toList());
        assertThrows(PersistenceException.class, () -> beans.getLibraryUseCase().apply("missing"));

        // Saving with first's hash and a new name replaces that library: the old hash is gone and
        // a new hash is listed.
        LibraryQueryResponse renamed = beans.saveLibraryUseCase().apply(
                new SaveLibraryCommand("Opera", List.of(command(fixture)), first.getDateCreated(), first.getHash()));
        assertTrue(beans.findLibraryUseCase().apply(first.getHash()).isEmpty());
        assertTrue(beans.findAllLibrariesUseCase().apply().stream().anyMatch(l -> l.getHash().equals(renamed.getHash())));
        // Two libraries now hold the fixture: the save-as copy and the renamed one.
        assertEquals(2, beans.findAllLibrariesWhoHaveTheGivenFixtureUseCase().apply(fixture.getHash()).size());

        Date created = new Date(1_000_000_000_000L);
        LibraryQueryResponse downloaded = beans.saveDownloadedLibraryUseCase().apply(
                new SaveDownloadedLibraryCommand("Arena", List.of(command(fixture)), created));
        assertEquals(created, beans.getLibraryUseCase().apply(downloaded.getHash()).getDateCreated());
        beans.deleteLibraryUseCase().apply(downloaded.getHash());
        assertTrue(beans.findLibraryUseCase().apply(downloaded.getHash()).isEmpty());
    }

    @Test
    void lookupTablesAreSavedRenamedAndOldVersionsKeptOnlyWhileUsed() {
        // The standalone table and the table on the fixture's first channel have equal content.
        // The lookup by used's hash finds the fixture, so both share one hash.
        LookupTableQueryResponse used = beans.saveLookupTableUseCase().apply(table("Curve A", "Off", "Half", "Full"));
        FixtureQueryResponse fixture = saveFixture("Curve User", table("Curve A", "Off", "Half", "Full"));
        assertEquals(List.of("Curve User"), names(beans.findFixturesForLookupTableUseCase().apply(used.getHash())));

        List<SaveTableValueCommand> values = List.of(new SaveTableValueCommand("Lo", 0), new SaveTableValueCommand("Hi", 255));
        // A new version of Curve A, naming used's hash as the version it replaces.
        LookupTableQueryResponse next = beans.saveLookupTableUseCase().apply(
                new SaveLookupTableCommand("Curve A", false, values, null, used.getHash(), DeviceVersion.V1));
        // The old version stays because a fixture still refers to it.
        assertTrue(beans.findLookupTableUseCase().apply(used.getHash()).isPresent(), "a table a fixture uses stays");
        // This replaces next, which nothing uses, so next is deleted. The new version also carries
        // a new name.
        LookupTableQueryResponse last = beans.saveLookupTableUseCase().apply(
                new SaveLookupTableCommand("Curve B", false, values, null, next.getHash(), DeviceVersion.V1));
        assertTrue(beans.findLookupTableUseCase().apply(next.getHash()).isEmpty(), "an unused old version goes");
        assertEquals("Curve B", beans.getLookupTableUseCase().apply(last.getHash()).getName());
        assertThrows(PersistenceException.class, () -> beans.getLookupTableUseCase().apply("missing"));

        // Save-as with the taken name "Curve B" gets a different name and hash.
        LookupTableQueryResponse copy = beans.saveAsLookupTableUseCase().apply(new SaveAsLookupTableCommand("Curve B", false, values));
        assertFalse(copy.getName().equals("Curve B") || copy.getHash().equals(last.getHash()), copy.getName());
        Date created = new Date(1_000_000_000_000L);
        LookupTableQueryResponse downloaded = beans.saveDownloadedLookupTableUseCase().apply(
                new SaveDownloadedLookupTableCommand("Curve C", false, values, created, DeviceVersion.V1));
        assertTrue(beans.findAllLookupTablesUseCase().apply().stream().anyMatch(t -> t.getHash().equals(downloaded.getHash())));
        // After all these changes, the fixture is still tied to the first version's hash.
        assertEquals(fixture.getHash(), beans.findFixturesForLookupTableUseCase().apply(used.getHash()).get(0).getHash());
    }
}
