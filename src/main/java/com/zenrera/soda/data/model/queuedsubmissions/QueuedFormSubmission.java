/*
 * Stores one form submission in Realm so it can be sent later. newInstance records where it goes
 * and turns the form data map into JSON text with Gson, so the stored object holds only strings, a
 * date and a count. attemptCount and errorMessage are the only fields with realmSet$ accessors
 * here, so they are the ones meant to change after creation.
 */
package com.zenrera.soda.data.model.queuedsubmissions;

import com.google.gson.Gson;

import io.realm.RealmObject;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * A form submission kept to be sent later: where it goes (database, module, module type, language)
 * and the form data as JSON text.
 */
public class QueuedFormSubmission extends RealmObject {
    public String id;
    public String databaseName;
    public String formModuleId;
    public String moduleTypeRaw;
    public String apiLanguage;
    public String formData;
    /**
     * Set to the moment newInstance runs, not when the submission is first sent.
     */
    public Date creationDate;
    public int attemptCount;
    /**
     * Left null by newInstance until realmSet$errorMessage sets it.
     */
    public String errorMessage;

    /**
     * A new submission with a random id, created now, never attempted.
     */
    public static QueuedFormSubmission newInstance(String databaseName, String formModuleId, String moduleTypeRaw,
                                                   String apiLanguage, Map<String, Object> formData) {
        QueuedFormSubmission submission = new QueuedFormSubmission();
        // A random UUID string, so two submissions with identical data still get distinct ids.
        submission.id = UUID.randomUUID().toString();
        submission.databaseName = databaseName;
        submission.formModuleId = formModuleId;
        submission.moduleTypeRaw = moduleTypeRaw;
        submission.apiLanguage = apiLanguage;
        // Serialized once here, so changes made to the map after this call are not stored.
        submission.formData = new Gson().toJson(formData);
        submission.creationDate = new Date();
        submission.attemptCount = 0;
        return submission;
    }

    /**
     * Owns no child objects, so deleting itself is the whole cascade.
     */
    public void cascadeDeleteFromRealm() {
        deleteFromRealm();
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$databaseName() {
        return databaseName;
    }

    public String realmGet$formModuleId() {
        return formModuleId;
    }

    public String realmGet$moduleTypeRaw() {
        return moduleTypeRaw;
    }

    public String realmGet$apiLanguage() {
        return apiLanguage;
    }

    public String realmGet$formData() {
        return formData;
    }

    public Date realmGet$creationDate() {
        return creationDate;
    }

    public int realmGet$attemptCount() {
        return attemptCount;
    }

    public void realmSet$attemptCount(int attemptCount) {
        this.attemptCount = attemptCount;
    }

    public String realmGet$errorMessage() {
        return errorMessage;
    }

    public void realmSet$errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
