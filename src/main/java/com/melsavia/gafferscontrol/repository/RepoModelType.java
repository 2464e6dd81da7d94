package com.melsavia.gafferscontrol.repository;

/**
 * The kinds of items the remote repository stores.
 */
public enum RepoModelType {
    LIBRARY,
    FIXTURE,
    LOOKUP_TABLE
}
