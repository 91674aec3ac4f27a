package com.zenrera.soda.data.model.queuedsubmissions;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The queued submissions of one form module: those still to be sent, those the server refused,
 * and how many were sent since the last notification.
 */
public class FormQueue extends RealmObject {
    @PrimaryKey
    public String formModuleId;
    public String formQueueName;
    public RealmList<QueuedFormSubmission> failedSubmissions;
    public RealmList<QueuedFormSubmission> pendingSubmissions;
    public int numSuccessfulSubmissions;

    /**
     * An empty queue for the form module, named after it.
     */
    public static FormQueue newInstance(String formModuleId, String formQueueName) {
        FormQueue formQueue = new FormQueue();
        formQueue.formModuleId = formModuleId;
        formQueue.formQueueName = formQueueName;
        formQueue.failedSubmissions = new RealmList<>();
        formQueue.pendingSubmissions = new RealmList<>();
        formQueue.numSuccessfulSubmissions = 0;
        return formQueue;
    }

    public boolean hasPendingSubmissions() {
        return pendingSubmissions != null && !pendingSubmissions.isEmpty();
    }

    public boolean hasFailedSubmissions() {
        return failedSubmissions != null && !failedSubmissions.isEmpty();
    }

    /**
     * Must run inside a write transaction; both lists' submissions go first, backwards.
     */
    public void cascadeDeleteFromRealm() {
        // Both lists must be non-null, as newInstance sets them. Deleting a submission removes it
        // from its list, so walk each list from the end to keep the indexes valid.
        for (int i = pendingSubmissions.size() - 1; i >= 0; i--) {
            pendingSubmissions.get(i).cascadeDeleteFromRealm();
        }
        for (int i = failedSubmissions.size() - 1; i >= 0; i--) {
            failedSubmissions.get(i).cascadeDeleteFromRealm();
        }
        deleteFromRealm();
    }

    public String realmGet$formModuleId() {
        return formModuleId;
    }

    public String realmGet$formQueueName() {
        return formQueueName;
    }

    public RealmList<QueuedFormSubmission> realmGet$failedSubmissions() {
        return failedSubmissions;
    }

    public RealmList<QueuedFormSubmission> realmGet$pendingSubmissions() {
        return pendingSubmissions;
    }

    public int realmGet$numSuccessfulSubmissions() {
        return numSuccessfulSubmissions;
    }

    public void realmSet$numSuccessfulSubmissions(int numSuccessfulSubmissions) {
        this.numSuccessfulSubmissions = numSuccessfulSubmissions;
    }
}
