package com.zenrera.soda.data.model.entity;

import io.realm.RealmObject;

/**
 * The server's hashes of one module's definition and of its records, as last sent.
 */
public class LastModifiedDataModuleHash extends RealmObject {
    /**
     * Despite its name, this holds the definition's hash, not a module reference.
     */
    public String module;
    public String records;
}
