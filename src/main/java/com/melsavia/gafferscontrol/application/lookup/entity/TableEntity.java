/*
 * Represents a persisted lookup table of labelled values whose identity is an upper-case hex hash
 * computed from its name, symmetric flag and rows. The constructors built from the three save
 * commands copy each command row into a TableValueEntity and validate the result against name
 * rules, the device's label length and the configured step limit. Only then do they compute the
 * hash. The constructor taking a hash, the unvalidated constructor and createConstantValueTable
 * skip validation. The JPA id, equals and hashCode all rest on the hash, so makeNameUnique also
 * changes the table's identity; prePersist fills in a missing creation date before storing.
 */
package com.melsavia.gafferscontrol.application.lookup.entity;

import com.melsavia.gafferscontrol.application.NameUtil;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.LookupTableQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.query.TableValueQueryResponse;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveAsLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveDownloadedLookupTableCommand;
import com.melsavia.gafferscontrol.application.lookup.usecase.save.SaveLookupTableCommand;
import com.melsavia.gafferscontrol.application.userconfiguration.model.DeviceVersion;
import com.melsavia.gafferscontrol.application.validation.TableValidationConfiguration;
import com.melsavia.gafferscontrol.application.validation.ValidationException;
import com.melsavia.gafferscontrol.application.validation.Validator;
import com.melsavia.gafferscontrol.helpers.HashUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lookup table entity
 *
 */
@Entity
public class TableEntity implements Comparable<TableEntity> {

    private static final Logger logger = LoggerFactory.getLogger(TableEntity.class);
    private static final int MAX_NAME_LENGTH = 32;

    /**
     * The primary key and the only input to equals and hashCode; it is derived from content except
     * in the constructor that receives it directly.
     */
    @Id
    private String hash;
    private String name;
    private boolean symmetric;
    /**
     * The rows are kept in order, and that order feeds the hash, so the same rows in another order
     * give a different hash.
     */
    @Embedded
    @Column(nullable = false)
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    private LinkedList<TableValueEntity> values;
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateCreated;

    /**
     * For the JPA provider, which fills the fields when it loads a stored table.
     */
    protected TableEntity() {
    }

    /**
     * Rebuilds a table from given fields and keeps the given hash as is, without validating or
     * recomputing it.
     */
    public TableEntity(String hash, String name, boolean symmetric, LinkedList<TableValueEntity> values, Date dateCreated) {
        this.hash = hash;
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
        this.dateCreated = dateCreated;
    }

    /**
     * Validation runs before hashing, so an invalid table throws ValidationException and never
     * gets a hash.
     */
    public TableEntity(String name, boolean symmetric, LinkedList<TableValueEntity> values, Date dateCreated, TableValidationConfiguration configuration, DeviceVersion deviceVersion) {
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
        this.dateCreated = dateCreated;

        validate(configuration, deviceVersion);
        this.hash = calculateHash();
    }

    /**
     * We allow a table to be created without validation. Use carefully!
     */
    public TableEntity(String name, boolean symmetric, LinkedList<TableValueEntity> values, Date dateCreated) {
        this.name = name;
        this.symmetric = symmetric;
        this.values = values;
        this.dateCreated = dateCreated;

        this.hash = calculateHash();
    }

    /**
     * A command without a creation date falls back to the current time.
     */
    public TableEntity(SaveLookupTableCommand command, TableValidationConfiguration configuration, DeviceVersion deviceVersion) {
        this(command.getName(),
                command.isSymmetric(),
                command.getValues().stream().map(t -> new TableValueEntity(t.getText(), t.getValue())).collect(Collectors.toCollection(LinkedList::new)),
                command.getDateCreated().orElse(new Date()),
                configuration, deviceVersion);
    }

    public TableEntity(SaveDownloadedLookupTableCommand command, TableValidationConfiguration configuration, DeviceVersion deviceVersion) {
        this(command.getName(),
                command.isSymmetric(),
                command.getValues().stream().map(t -> new TableValueEntity(t.getText(), t.getValue())).collect(Collectors.toCollection(LinkedList::new)),
                command.getDateCreated().orElse(new Date()),
                configuration, deviceVersion);
    }

    /**
     * Save-as always stamps the current time as the creation date.
     */
    public TableEntity(SaveAsLookupTableCommand command, TableValidationConfiguration configuration, DeviceVersion deviceVersion) {
        this(command.getName(),
                command.isSymmetric(),
                command.getValues().stream().map(t -> new TableValueEntity(t.getText(), t.getValue())).collect(Collectors.toCollection(LinkedList::new)),
                new Date(),
                configuration, deviceVersion);
    }

    /**
     * Feeds the name, the symmetric flag and then each non-null row, in list order, into the model
     * digest and returns it as upper-case hex. The creation date is not included. A null list and
     * an empty list add nothing, so both give the same hash.
     */
    public String calculateHash() {
        MessageDigest md = HashUtils.getModelHashInstance();

        HashUtils.addValue(md, name);
        HashUtils.addValue(md, symmetric);

        if (values != null) {
            for (TableValueEntity value : values) {
                if (value != null) {
                    value.addHash(md);
                }
            }
        }

        return DatatypeConverter.printHexBinary(md.digest()).toUpperCase();
    }

    /**
     * Uses the same digest as calculateHash but also adds bit16 when it is true. It stores the
     * result in hash instead of returning it, so with bit16 false the hash equals what
     * calculateHash returns.
     */
    public void calculateHashForFixedValue(boolean bit16) {
        MessageDigest md = HashUtils.getModelHashInstance();

        HashUtils.addValue(md, name);
        HashUtils.addValue(md, symmetric);

        if (values != null) {
            for (TableValueEntity value : values) {
                if (value != null) {
                    value.addHash(md);
                }
            }
        }

        if (bit16) {
            HashUtils.addValue(md, bit16);
        }

        this.hash = DatatypeConverter.printHexBinary(md.digest()).toUpperCase();
    }

    @PrePersist
    public void prePersist() {
        if (this.dateCreated == null) {
            this.dateCreated = new Date();
        }
    }

    /**
     * Collects every rule failure before throwing, so a single ValidationException lists all
     * problems at once.
     */
    private void validate(TableValidationConfiguration configuration, DeviceVersion deviceVersion) {
        Validator validator = new Validator();

        // The name must be 3 to 32 characters long (MAX_NAME_LENGTH) and pass stringGaffers. A
        // null name skips the row and step-count checks below.
        validator.stringBetween("lookup table name", name, 3, MAX_NAME_LENGTH);
        validator.stringGaffers("lookup table name", name);
        // Names containing "static", such as "static-5" from createConstantValueTable, are exempt
        // from the label-length and row-count limits.
        if (name != null && !name.contains("static")) {
            // Rows are numbered from 1 so errors match what a user sees; the third row is reported
            // as 3.
            int humanReadableRowCount = 1;
            for (TableValueEntity value : values) {
                validator.stringBetweenForRow("lookup table labels with naem " + name, value.getText(), 1, deviceVersion.getLookupTableLabelLength(), humanReadableRowCount);
                humanReadableRowCount++;
            }
            // A non-static table needs between 2 and configuration.getMaximumSteps() rows.
            validator.arrayBetween("lookup table with name " + name, values.toArray(), 2, configuration.getMaximumSteps());
        }
        // Symmetric tables, static or not, must also have at least 3 rows and pass arrayUneven.
        if (symmetric) {
            validator.arrayMin("symmetric lookup table for table with name " + name, values.toArray(), 3);
            validator.arrayUneven("symmetric lookup table for table with name " + name, values.toArray());
        }

        if (validator.hasErrors()) {
            validator.getErrors().forEach(error -> logger.error("Validation error: {}", error));
            throw new ValidationException("The lookup table was not valid", validator.getErrors());
        }
    }

    public String getName() {
        return name;
    }

    public boolean isSymmetric() {
        return symmetric;
    }

    public List<TableValueEntity> getValues() {
        return values;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    @Override
    public String toString() {
        return getName() + " - " + hash;
    }

    /**
     * Tables are equal exactly when their hashes match, so two tables with the same name, flag and
     * rows are equal even if their creation dates differ.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TableEntity)) {
            return false;
        }

        return this.hash.equals(((TableEntity) other).getHash());
    }

    public String getHash() {
        return hash;
    }

    @Override
    public int hashCode() {
        return Objects.hash(hash);
    }

    /**
     * Compares the "name - hash" strings ignoring case, so tables sort mostly by name, and the
     * hash separates tables with equal names.
     */
    @Override
    public int compareTo(TableEntity table) {
        return this.toString().compareToIgnoreCase(table.toString());
    }

    /**
     * A null row list stays null, and null rows become null entries rather than being dropped.
     */
    public LookupTableQueryResponse toQueryResponse() {
        return new LookupTableQueryResponse(
                hash,
                name,
                symmetric,
                values == null ? null : values.stream().map((v) -> v == null ? null : new TableValueQueryResponse(v.getText(), v.getValue())).collect(Collectors.toList()),
                dateCreated);
    }

    /**
     * Builds an unvalidated one-row table with a single row labelled "static"; for value 5 the
     * name is "static-5". The bit16 argument is stored as the symmetric flag and so enters the
     * hash through that field.
     */
    public static TableEntity createConstantValueTable(int value, boolean bit16) {
        return new TableEntity("static-" + value, bit16,
                new LinkedList<>(Arrays.asList(new TableValueEntity("static", value))),
                new Date());
    }

    /**
     * The hash is recomputed because it covers the name. Since the hash is also the id and the
     * equality key, the table must not be renamed while it is held in a hash-based collection.
     */
    public void makeNameUnique() {
        this.name = NameUtil.makeNameUnique(this.name, MAX_NAME_LENGTH);
        this.hash = this.calculateHash();
    }
}
