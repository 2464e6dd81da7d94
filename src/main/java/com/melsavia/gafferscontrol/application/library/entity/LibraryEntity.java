/*
 * Persists a named, ordered collection of fixtures for one device version, keyed by a hash of its
 * name and its fixtures' hashes. Each constructor builds the fixtures from the command's fixture
 * commands, so their hashes match the stored fixtures they stand for.
 */
package com.melsavia.gafferscontrol.application.library.entity;

import com.melsavia.gafferscontrol.application.NameUtil;
import com.melsavia.gafferscontrol.application.fixture.entity.FixtureEntity;
import com.melsavia.gafferscontrol.application.library.usecase.query.LibraryQueryResponse;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveAsLibraryCommand;
import com.melsavia.gafferscontrol.application.library.usecase.save.SaveDownloadedLibraryCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.validation.EmptyValidationConfiguration;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;
import com.melsavia.gafferscontrol.application.validation.Validator;
import com.melsavia.gafferscontrol.helpers.HashUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OrderColumn;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.DatatypeConverter;

/**
 * The hash is the identity, so any change to the name or fixtures must be followed by a new hash
 * before storing.
 */
@Entity
public class LibraryEntity {

    /**
     * Shared by validate and makeNameUnique.
     */
    private static final int MAX_NAME_LENGTH = 15;

    /**
     * Primary key: libraries with the same name and the same fixture hashes in the same order are
     * the same row. The device version and creation date do not enter it.
     */
    @Id
    private String hash;
    private String name;

    @Enumerated(value = EnumType.STRING)
    private DeviceVersion deviceVersion;

    /**
     * The order column keeps the fixtures in list order, and that order feeds the hash.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @OrderColumn
    private List<FixtureEntity> fixtures;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateCreated;

    /**
     * No-argument constructor for JPA; it leaves every field null.
     */
    public LibraryEntity() {
    }

    /**
     * Save-as always stamps the current time; the save and download commands keep their date.
     */
    public LibraryEntity(SaveAsLibraryCommand command, DeviceVersion deviceVersion) {
        // Null fixture commands are dropped. Save commands extend the download command, so both
        // pass their own date. An empty date becomes null here and is filled by prePersist; for
        // example, a downloaded library without a date is stamped when it is first stored.
        this(command.getName(),
                command.getFixtures().stream().filter(Objects::nonNull)
                        .map(f -> new FixtureEntity(f, deviceVersion, new TableValidationConfiguration()))
                        .collect(Collectors.toList()),
                deviceVersion,
                command instanceof SaveDownloadedLibraryCommand ? ((SaveDownloadedLibraryCommand) command).getDateCreated().orElse(null) : new Date());
    }

    private LibraryEntity(String name, List<FixtureEntity> fixtures, DeviceVersion deviceVersion, Date dateCreated) {
        this.name = name;
        this.fixtures = fixtures;
        // A missing version falls back to V1.
        this.deviceVersion = deviceVersion == null ? DeviceVersion.V1 : deviceVersion;
        this.dateCreated = dateCreated;
        // Computed last, once the name and fixtures are set, since the hash reads both.
        this.hash = calculateHash();
    }

    /**
     * The same library with the fixture of the given hash replaced, or left out when the
     * replacement is null. The result has a new hash, so it is stored as a new library.
     */
    public LibraryEntity withFixtureReplaced(String fixtureHash, FixtureEntity replacement) {
        // Builds a new list instead of editing fixtures, so this entity and its hash stay
        // unchanged. Every entry with the matching hash is replaced, and the rest keep their
        // order.
        List<FixtureEntity> replaced = new ArrayList<>();
        for (FixtureEntity fixture : fixtures) {
            if (!fixture.getHash().equals(fixtureHash)) {
                replaced.add(fixture);
            } else if (replacement != null) {
                replaced.add(replacement);
            }
        }
        return new LibraryEntity(name, replaced, deviceVersion, dateCreated);
    }

    public String calculateHash() {
        // Feeds the name, then each fixture hash in list order, into the digest and returns it as
        // hex. Renaming or reordering the fixtures therefore gives a different key.
        MessageDigest md = HashUtils.getModelHashInstance();
        HashUtils.addValue(md, name);
        for (FixtureEntity fixture : fixtures) {
            HashUtils.addValue(md, fixture.getHash());
        }
        return DatatypeConverter.printHexBinary(md.digest()).toUpperCase();
    }

    public void makeNameUnique() {
        // The name is part of the hash, so the hash must be recomputed here, or the entity would
        // be stored under its old key.
        this.name = NameUtil.makeNameUnique(name, MAX_NAME_LENGTH);
        this.hash = calculateHash();
    }

    /**
     * Stamps the time only when no date was set, so a downloaded or saved library keeps its own
     * date.
     */
    @PrePersist
    public void prePersist() {
        if (dateCreated == null) {
            dateCreated = new Date();
        }
    }

    /**
     * Checks only the name: a length from 3 to MAX_NAME_LENGTH, and the stringGaffers rule. The
     * configuration argument is not read.
     */
    public Validator validate(EmptyValidationConfiguration validationConfiguration) {
        Validator validator = new Validator();
        validator.stringBetween("library name", name, 3, MAX_NAME_LENGTH);
        validator.stringGaffers("library name", name);
        return validator;
    }

    /**
     * The id is the hash itself.
     */
    public String getId() {
        return hash;
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public List<FixtureEntity> getFixtures() {
        return fixtures;
    }

    /**
     * Fixtures are converted in their stored list order.
     */
    public LibraryQueryResponse toQueryResponse() {
        return new LibraryQueryResponse(hash, name,
                fixtures.stream().map(FixtureEntity::toQueryResponse).collect(Collectors.toList()),
                deviceVersion, dateCreated);
    }
}
