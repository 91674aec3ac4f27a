/*
 * Keeps per-module queues of form submissions in a dedicated Realm database and sends them to the
 * server, either immediately on request or through a WorkManager request scheduled separately for
 * each module. A submission is appended to a FormQueue's pending list and sent from the head.
 * Success deletes it, a non-retryable HTTP error moves it to the failed list with a message, and a
 * retryable error or no network leaves it pending and reschedules the work. The singleton keeps
 * the one request in flight and the retry listener in fields, which the ApiClient callbacks read
 * and then clear. Changes are announced with local broadcasts, and finished batches raise either
 * an in-app broadcast or a system notification.
 */
package com.zenrera.soda.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenrera.soda.R;
import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.api.soda.responses.BaseResponse;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.utils.NotificationUtils;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.annotations.RealmModule;

import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class QueuedSubmissionManager implements
        ApiClient.RequestListener {

    /**
     * Created eagerly when the class loads, so the Realm configuration is built once and every
     * caller shares it, along with the in-flight fields below.
     */
    private static QueuedSubmissionManager ourInstance = new QueuedSubmissionManager();

    public static QueuedSubmissionManager getInstance() {
        return ourInstance;
    }

    /**
     * Key under which the module id is put into the WorkManager input data for
     * QueuedFormSubmissionWorker.
     */
    public static final String FORM_QUEUE_MODULE_ID_KEY = "FORM_QUEUE_MODULE_ID_KEY";
    public static final String ACTION_QUEUED_FORM_SUBMISSION_SHOW_NOTIFICATION =
            "action_queued_form_submission_succeeded";
    public static final String ACTION_QUEUED_FORM_SUBMISSION_CHANGE_OCCURRED =
            "action_queued_form_submission_change_occurred";
    public static final String ARG_FORM_SUBMISSION_NOTIFICATION_MESSAGE =
            "form_submission_notification_message";
    public static final String ARG_FORM_MODULE_ID = "form_module_id";

    /**
     * HTTP status codes treated as transient. A submission that fails with one of these stays
     * pending and is retried later instead of being moved to the failed list.
     */
    private static final int[] ARRAY_ERRORS_FOR_RETRY = {
            429,
            499,
            502,
            503,
            504,
            511};

    /**
     * Each queue's work is tagged with this prefix plus its module id, so cancelling by tag
     * touches only that queue's scheduled work.
     */
    private static final String QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX =
            "QUEUED_FORM_SUBMISSION_";

    /**
     * Module id and submission id of the single request currently sent through ApiClient. They are
     * set just before sendData and cleared in the callbacks, so a second send before a callback
     * would overwrite them.
     */
    private String mInProgressFormModuleId;
    private String mInProgressFormSubmissionId;

    /**
     * Reports the outcome of retryFormQueueSubmissionNow once the chain of sends ends. The stored
     * listener is set to null after it fires, so it is not called again for later requests.
     */
    public interface RetryListener{
        void onRetryComplete();
        void onRetryFailure(String errorMessage);
    }

    private RetryListener mRetryListener;


    /**
     * The configuration only names the database file and its schema. Each helper below opens its
     * own Realm instance from it and closes it before returning.
     */
    private QueuedSubmissionManager() {
        //Set up Realm DB for Forms
        mRealmQueuedSubmissionConfig =
                new RealmConfiguration.Builder()
                        .name(QUEUED_SUBMISSION_DATABASE_NAME)
                        .schemaVersion(0L)
                        .modules(new QueuedSubmissionModule())
                        .build();
    }

    private RealmConfiguration mRealmQueuedSubmissionConfig;

    /**
     * Limits this database's schema to the two queue classes, keeping them apart from any other
     * Realm files the app uses.
     */
    @RealmModule(classes = {FormQueue.class, QueuedFormSubmission.class})
    public class QueuedSubmissionModule {
    }

    private static final String QUEUED_SUBMISSION_DATABASE_NAME = "queue_submission_db";

    /**
     * Linear scan of the retry list: 503 returns true, while 500 or 404 return false.
     */
    public static boolean shouldRetryAfterError(int errorCode) {

        for (int currError : ARRAY_ERRORS_FOR_RETRY) {
            if (currError == errorCode) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces any scheduled work for this queue with one new request, so at most one request per
     * tag is left pending after this call.
     */
    private void submitWorkManagerRequest(String formModuleId, boolean resetBackoff) {

        String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formModuleId;

        // Cancelling first stops an older request with a longer delay from running alongside the
        // new one.
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        Data constraints = new Data.Builder().putString(FORM_QUEUE_MODULE_ID_KEY, formModuleId).build();

        // The integer resource is used as a number of seconds, both as the initial delay and as
        // the linear backoff step.
        int backoffTimeSeconds = SodaApp.get().getResources().getInteger(R.integer.app_data_refresh_time);

        // resetBackoff true starts the work with no delay. Otherwise it waits one full step; for
        // example, with a resource value of 60, the first run is after 60 s and later retries back
        // off linearly by 60 s each.
        int startTime = resetBackoff ? 0 : backoffTimeSeconds;

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(QueuedFormSubmissionWorker.class)
                .setInputData(constraints)
                .setInitialDelay(startTime, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, backoffTimeSeconds, TimeUnit.SECONDS)
                .addTag(tag)
                .build();

        WorkManager.getInstance().enqueue(workRequest);

        Timber.d("work scheduled for tag =" + tag);
    }

    /**
     * Returns null on success, or a localized error title if persisting, broadcasting or
     * scheduling throws. The submission is stored before the work is scheduled, so the worker
     * always finds it in the database.
     */
    public String queueFormSubmission(String formModuleId, String moduleName,
                                      QueuedFormSubmission queuedFormSubmission) {

        Timber.d("form Queue module id =" + formModuleId);

        try {
            addPendingFormSubmission(formModuleId, moduleName, queuedFormSubmission);
            broadcastFormQueueChangeOccurred(formModuleId);

            submitWorkManagerRequest(formModuleId, false);

        } catch (Exception e) {
            Timber.e(e.getMessage());
            return SodaApp.get().getString(R.string.error_dialog_title);
        }

        return null;
    }

    /**
     * Deletes the submission from whichever list holds it, then drops the queue once both lists
     * are empty. Scheduled work for the queue is left in place.
     */
    public void removeQueuedFormSubmission(String formModuleId, String id) {
        Timber.d("removeQueuedFormSubmission id =" + id);

        removeFormSubmissionFromRealm(formModuleId, id);
        removeFormQueueIfEmpty(formModuleId);

        broadcastFormQueueChangeOccurred(formModuleId);
    }

    /**
     * Cancels the scheduled work and sends the head submission right away. A null return means the
     * request is in flight and the outcome arrives through the ApiClient callbacks and the
     * listener.
     */
    public String retryFormQueueSubmissionNow(String formModuleId, RetryListener retryListener) {

        Timber.d("retryFormQueueSubmissionNow id =" + formModuleId);

        String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formModuleId;
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        Timber.d("work cancelled for tag =" + tag);

        mRetryListener = retryListener;

        // Returns null when the request was dispatched, an empty string when there is nothing to
        // send, and a message when offline.
        String errorMessage = sendFormQueueSubmissionAsync(formModuleId);

        //Only reschedule the work if the immediate send returned an error
        if (!TextUtils.isEmpty(errorMessage)) {

            //If the queue still exists, requeue the work
            if (getFormQueue(formModuleId) != null) {
                // Rescheduling with the normal delay means an offline retry falls back to the
                // background path. An empty string, meaning nothing left to send, schedules
                // nothing.
                submitWorkManagerRequest(formModuleId, false);
            }
        }

        return errorMessage;
    }

    /**
     * Sends the oldest pending submission of the queue through ApiClient with this manager as
     * listener. Despite the word Async, it returns synchronously with the status described for
     * retryFormQueueSubmissionNow.
     */
    private String sendFormQueueSubmissionAsync(String formModuleId) {

        Timber.d("sendFormQueueSubmissionWithStatus formModuleId = " + formModuleId);

        if(TextUtils.isEmpty(formModuleId)) {
            Timber.e("Form Module ID not defined");
            return "";
        }

        // Read before the queue check, so this is null whenever the check below returns early. It
        // is only used after that check passes.
        QueuedFormSubmission queuedFormSubmission = getFormSubmissionFromQueue(formModuleId);

        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue == null || !formQueue.hasPendingSubmissions()) {
            Timber.e("Form Queue Suspended or null: form module Id = " + formModuleId);
            return "";
        }

        Context context = SodaApp.get();

        // The attempt count goes up on every call that reaches this point, including calls that
        // then stop because there is no network.
        int attemptCount = queuedFormSubmission.realmGet$attemptCount() + 1;

        String formData = queuedFormSubmission.realmGet$formData();
        String databaseName = queuedFormSubmission.realmGet$databaseName();
        String apiModuleId = queuedFormSubmission.realmGet$formModuleId();
        String moduleType = queuedFormSubmission.realmGet$moduleTypeRaw();
        String language = queuedFormSubmission.realmGet$apiLanguage();

        // formData must hold a JSON object. The parse runs before the new attempt count is saved,
        // so a parse error leaves the stored count unchanged.
        JsonObject formDataJsonObj = new JsonParser().parse(formData).getAsJsonObject();

        setFormSubmissionAttemptCount(formModuleId, queuedFormSubmission.realmGet$id(), attemptCount);

        if (!NetworkUtils.isOnline(context)) {

            Timber.d("sendFormQueueSubmissionWithStatus no network, retry");

            return context.getString(R.string.error_no_internet_prompt);
        }

        // These two fields let onRequestComplete and onRequestFailure know which queue and
        // submission the response belongs to.
        mInProgressFormModuleId = formModuleId;
        mInProgressFormSubmissionId = queuedFormSubmission.realmGet$id();

        ApiClient.getInstance().sendData(databaseName, apiModuleId, moduleType, language, formDataJsonObj, this);

        Timber.d("sendFormQueueSubmissionWithStatus doWork retryCount = " + attemptCount);

        return null;
    }

    /**
     * Cancels the queue's scheduled work before deleting it, so no job runs against a queue that
     * no longer exists.
     */
    public void deleteAllFormSubmissionsForQueue(String formModuleId) {
        Timber.d("deleteAllSubmissionForQueue id =" + formModuleId);

        String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formModuleId;
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        Timber.d("work cancelled for tag =" + tag);

        deleteFormQueueFromRealm(formModuleId);

        broadcastFormQueueChangeOccurred(formModuleId);
    }

    /**
     * Tags are collected from the stored queues before the data is deleted, because the module ids
     * are needed to cancel each queue's work.
     */
    public void clearAllFormQueues() {
        Timber.d("clearAllFormQueues");

        List<FormQueue> formQueues = getAllFormQueues();

        if(formQueues != null) {
            for(FormQueue formQueue : formQueues) {

                String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formQueue.realmGet$formModuleId();
                WorkManager.getInstance().cancelAllWorkByTag(tag);
            }
        }

        deleteAllQueueSubmissionRealmData();

        // A null module id in the broadcast tells receivers that every queue changed.
        broadcastFormQueueChangeOccurred(null);
    }

    /**
     * Deletes a sent submission and updates the queue's success counter. When the pending list
     * runs out, it notifies the batch result and resets the counter.
     */
    public void handleFormSubmissionSuccess(String formModuleId, String id, boolean immediatelySendPending) {
        Timber.d("handleFormSubmissionSuccess id =" + id);

        String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formModuleId;
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        removeFormSubmissionFromRealm(formModuleId, id);

        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue != null) {
            // formQueue is a detached copy read after the removal, so its counter is the value
            // stored before this success. For example, 2 becomes 3.
            int numSuccessfulSubmissions = formQueue.realmGet$numSuccessfulSubmissions();
            updateNumSuccessfulSubmissions(formModuleId, numSuccessfulSubmissions + 1);

            //Send notification and reset number of submissions counter
            if (!hasPendingSubmissions(formModuleId)) {
                sendNotification(formModuleId);
                updateNumSuccessfulSubmissions(formModuleId, 0);
            }

            removeFormQueueIfEmpty(formModuleId);

            Timber.d("work cancelled for tag =" + tag);

            // True schedules the next send with no delay. onRequestComplete passes false because
            // it chains the next send itself.
            if (immediatelySendPending) {
                submitWorkManagerRequest(formModuleId, true);
            }
        }

        broadcastFormQueueChangeOccurred(formModuleId);
    }

    /**
     * Moves the submission to the failed list. Here resetBackoff only decides whether new work is
     * scheduled for the remaining pending items; that work always uses the normal delay.
     */
    public void handleFormSubmissionFailure(String formModuleId, String id, String errorMessage, boolean resetBackoff) {
        Timber.d("submission id =" + id + " failed with " + errorMessage);

        String tag = QUEUED_FORM_SUBMISSION_WORK_TAG_PREFIX + formModuleId;
        WorkManager.getInstance().cancelAllWorkByTag(tag);

        Timber.d("work cancelled for tag =" + tag);

        moveFromPendingToFailedWithError(formModuleId, id, errorMessage);

        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue != null) {

            //If there were successful submissions, send a notification for the ones that did succeed
            if (formQueue.realmGet$numSuccessfulSubmissions() != 0) {
                sendNotification(formModuleId);
                updateNumSuccessfulSubmissions(formModuleId, 0);
            }

            if(resetBackoff) {
                submitWorkManagerRequest(formModuleId, false);
            }
        }

        broadcastFormQueueChangeOccurred(formModuleId);
    }

    /**
     * Reads the counters from the database, so callers must call it before resetting
     * numSuccessfulSubmissions. The format string receives the name, the success count and the
     * pending count, in that order.
     */
    public void sendNotification(String formModuleId) {
        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue != null) {
            String formModuleName = formQueue.realmGet$formQueueName();

            int numSubmissionSuccesses = formQueue.realmGet$numSuccessfulSubmissions();

            int numPending = formQueue.realmGet$pendingSubmissions().size();

            Context context = SodaApp.get().getApplicationContext();

            String alertMessage =
                    String.format(context.getString(
                            R.string.alert_queued_form_submission_successful_pending),
                            formModuleName,
                            numSubmissionSuccesses,
                            numPending);

            // In the foreground, the message goes to in-app receivers as a local broadcast.
            // Otherwise it becomes a system notification.
            if(SodaApp.get().isAppInForeground()){

                Intent intent =
                        new Intent(ACTION_QUEUED_FORM_SUBMISSION_SHOW_NOTIFICATION);
                intent.putExtra(ARG_FORM_MODULE_ID, formModuleId);
                intent.putExtra(ARG_FORM_SUBMISSION_NOTIFICATION_MESSAGE, alertMessage);
                LocalBroadcastManager.getInstance(SodaApp.get()).sendBroadcast(intent);

            } else {
                //App is not in foreground, send a Notification
                NotificationUtils.sendQueuedFormSubmissionNotification(formModuleId, alertMessage);
            }
        }
    }

    /**
     * Sent within the app process only; receivers use the module id extra to refresh that queue,
     * or all queues when it is null.
     */
    private void broadcastFormQueueChangeOccurred(String formModuleId) {
        Intent intent = new Intent(QueuedSubmissionManager.ACTION_QUEUED_FORM_SUBMISSION_CHANGE_OCCURRED);
        intent.putExtra(ARG_FORM_MODULE_ID, formModuleId);
        LocalBroadcastManager.getInstance(SodaApp.get()).sendBroadcast(intent);
    }

    /**
     * Submissions are appended at the end of the pending list while sending reads the first item,
     * so each queue is sent in FIFO order.
     */
    private void addPendingFormSubmission(String formModuleId, String moduleName, final
    QueuedFormSubmission queuedFormSubmission) {

        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //If there is no FormQueue for this moduleId, create it
        if (formQueue == null) {
            // For a new queue, the unmanaged submission is added to the unmanaged queue, and
            // copyToRealm below stores both in a single copy.
            final FormQueue newFormQueue = FormQueue.newInstance(formModuleId, moduleName);
            newFormQueue.realmGet$pendingSubmissions().add(queuedFormSubmission);

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(newFormQueue);
                }
            });

            Timber.d("Pending Form Queue for "+ formModuleId + " has size = " +
                    newFormQueue.realmGet$pendingSubmissions().size());
        } else {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    // For an existing queue, the submission is first copied into Realm and then
                    // the managed copy is linked. The managed list needs a managed object, and
                    // both steps stay in the same transaction.
                    QueuedFormSubmission realmSubmission =
                            realm.copyToRealm(queuedFormSubmission);

                    formQueue.realmGet$pendingSubmissions().add(realmSubmission);
                }
            });

            Timber.d("Pending Form Queue for "+ formModuleId + " has size = " +
                    formQueue.realmGet$pendingSubmissions().size());
        }

        realm.close();
    }

    /**
     * Looks up the submission by id across all stored submissions, then sets the error and moves
     * it between lists in one transaction, so either every step applies or none does.
     */
    private void moveFromPendingToFailedWithError(String formModuleId, String id,
                                                  final String errorMessage) {

        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to update if there is no FormQueue for this moduleId
        if (formQueue == null) {
            Timber.e("form queue is null");
        } else {
            final QueuedFormSubmission queuedFormSubmission = realm.where(QueuedFormSubmission.class)
                    .equalTo("id", id)
                    .findFirst();

            if (queuedFormSubmission == null) {
                Timber.e("queued form submission is null");
            } else {

                Timber.d("Before removal: Pending Form Queue for "+ formModuleId + " has size = " +
                        formQueue.realmGet$pendingSubmissions().size());

                //Move the submission from the pending to the failed list
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        queuedFormSubmission.realmSet$errorMessage(errorMessage);
                        formQueue.realmGet$pendingSubmissions().remove(queuedFormSubmission);
                        formQueue.realmGet$failedSubmissions().add(queuedFormSubmission);
                    }
                });
            }
        }

        realm.close();
    }

    /**
     * Handles both pending and failed submissions. The link is removed from the owning list before
     * the object is deleted, all in one transaction.
     */
    private void removeFormSubmissionFromRealm(String formModuleId, String id) {
        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to remove if there is no FormQueue for this moduleId
        if (formQueue == null) {
            Timber.e("form queue is null");
        } else {
            final QueuedFormSubmission queuedFormSubmission = realm.where(QueuedFormSubmission.class)
                    .equalTo("id", id)
                    .findFirst();

            if (queuedFormSubmission == null) {
                Timber.e("queued form submission is null");
            } else {

                Timber.d("Before removal: Pending Form Queue for "+ formModuleId + " has size = " +
                        formQueue.realmGet$pendingSubmissions().size());

                //Call execute transaction to remove from realm
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        if(!formQueue.realmGet$pendingSubmissions()
                                .remove(queuedFormSubmission)) {

                            //Remove from failed if it isn't in pending
                            formQueue.realmGet$failedSubmissions().remove(queuedFormSubmission);
                        }

                        //This method is necessary remove all objects (List Items) not just field members
                        queuedFormSubmission.cascadeDeleteFromRealm();
                    }
                });

            }
        }

        realm.close();
    }

    /**
     * A queue holding only failed submissions is kept, so those items stay visible until they are
     * removed or deleted.
     */
    private void removeFormQueueIfEmpty(String formModuleId) {
        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to remove if there is no FormQueue for this moduleId
        if (formQueue == null) {
            Timber.e("form queue is null");
        } else {

            Timber.d("Before removal: Pending Form Queue for "+ formModuleId + " has size = " +
                    formQueue.realmGet$pendingSubmissions().size());

            //Call execute transaction to remove from realm
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    //If neither pending nor failed, delete the FormQueue from the Realm DB
                    if (formQueue.realmGet$pendingSubmissions().isEmpty() &&
                            formQueue.realmGet$failedSubmissions().isEmpty()) {
                        //This method is necessary remove all objects (List Items) not just field members
                        formQueue.cascadeDeleteFromRealm();
                    }
                }
            });
        }

        realm.close();
    }

    /**
     * Returns a detached copy of the head of the pending list, so the object stays readable after
     * realm.close(). It returns null when the queue is missing or has nothing pending.
     */
    public QueuedFormSubmission getFormSubmissionFromQueue(String formModuleId) {
        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        QueuedFormSubmission realmQueuedFormSubmission;
        QueuedFormSubmission queuedFormSubmission = null;

        FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to return if there is no FormQueue for this moduleId
        if (formQueue == null) {
            Timber.e("form queue is null");
        } else {

            if (!formQueue.realmGet$pendingSubmissions().isEmpty()) {
                realmQueuedFormSubmission = formQueue.realmGet$pendingSubmissions().first();

                if(realmQueuedFormSubmission != null) {
                    queuedFormSubmission =
                            realm.copyFromRealm(realmQueuedFormSubmission);
                }
            }
        }

        realm.close();

        return queuedFormSubmission;
    }

    /**
     * Stores an absolute value, not an increment; callers read the current count and pass the new
     * one.
     */
    protected void updateNumSuccessfulSubmissions(String formModuleId,
                                        final int numSuccessfulSubmissions) {
        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue queueFromRealm = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to update if there is no FormQueue for this moduleId
        if (queueFromRealm == null) {
            Timber.e("form queue is null");
        } else {

            //Call execute transaction to update the realm object
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    queueFromRealm.realmSet$numSuccessfulSubmissions(numSuccessfulSubmissions);
                }
            });
        }

        realm.close();
    }

    /**
     * The submission is found by id alone; formModuleId is only used for the change broadcast at
     * the end.
     */
    protected void setFormSubmissionAttemptCount(String formModuleId, String id,
                                              final int finalAttemptCount) {

        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final QueuedFormSubmission formSubmission =
                realm.where(QueuedFormSubmission.class)
                        .equalTo("id", id)
                        .findFirst();

        //Nothing to update if there is no submission with this id
        if (formSubmission == null) {
            Timber.e("form submission is null");
        } else {

            //Call execute transaction to update the realm object
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    formSubmission.realmSet$attemptCount(finalAttemptCount);
                }
            });
        }

        realm.close();

        broadcastFormQueueChangeOccurred(formModuleId);
    }

    /**
     * Returns a detached snapshot, or null when the queue is missing or a Realm error is thrown.
     * Changes made to the returned object are not saved.
     */
    public FormQueue getFormQueue(String formModuleId) {

        try {
            FormQueue queuedFormSubmission = null;

            Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

            FormQueue realmQueuedSubmission =
                    realm.where(FormQueue.class)
                            .equalTo("formModuleId", formModuleId)
                            .findFirst();

            if (realmQueuedSubmission != null) {
                queuedFormSubmission =
                        realm.copyFromRealm(realmQueuedSubmission);
            }

            realm.close();

            return queuedFormSubmission;
        } catch(Exception e) {
            Timber.e(e.getMessage());
        }
        return null;
    }

    /**
     * The copies are detached, so callers can iterate them after the Realm instance is closed.
     */
    public List<FormQueue> getAllFormQueues() {

        List<FormQueue> queuedFormSubmissions = null;

        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        RealmResults<FormQueue> realmQueuedSubmissions =
                realm.where(FormQueue.class)
                        .findAll();

        if (realmQueuedSubmissions != null) {
            //Unmanaged copy
            queuedFormSubmissions =
                    realm.copyFromRealm(realmQueuedSubmissions);
        }

        realm.close();

        return queuedFormSubmissions;
    }

    /**
     * Deletes the queue whatever its contents, unlike removeFormQueueIfEmpty, which only deletes
     * empty queues.
     */
    private void deleteFormQueueFromRealm(String formModuleId) {
        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        final FormQueue formQueue = realm.where(FormQueue.class)
                .equalTo("formModuleId", formModuleId)
                .findFirst();

        //Nothing to delete if there is no FormQueue for this moduleId
        if (formQueue == null) {
            Timber.e("form queue is null");
        } else {

            //Call execute transaction to delete the realm object
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    formQueue.cascadeDeleteFromRealm();
                }
            });
        }

        realm.close();
    }

    /**
     * Clears both tables in one transaction, which also removes any submission rows no queue links
     * to.
     */
    private void deleteAllQueueSubmissionRealmData() {

        Realm realm = Realm.getInstance(mRealmQueuedSubmissionConfig);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(FormQueue.class);
                realm.delete(QueuedFormSubmission.class);
            }
        });

        realm.close();
    }

    /**
     * Returns false when the queue does not exist, so a missing queue and a queue with no failures
     * look the same.
     */
    public boolean hasFailedSubmissions(String formModuleId) {

        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue != null) {
            return formQueue.hasFailedSubmissions();
        }
        return false;
    }

    /**
     * Returns false for a missing queue. handleFormSubmissionSuccess relies on this after removing
     * the last submission.
     */
    public boolean hasPendingSubmissions(String formModuleId) {

        FormQueue formQueue = getFormQueue(formModuleId);

        if(formQueue != null) {
            return formQueue.hasPendingSubmissions();
        }
        return false;
    }

    /**
     * Stops at the first queue that has pending items. An empty database gives false.
     */
    public boolean hasAnyPendingSubmission() {

        List<FormQueue> formQueues = getInstance().getAllFormQueues();

        if(formQueues != null) {
            for (FormQueue formQueue : formQueues) {
                if(formQueue.hasPendingSubmissions()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only SEND_DATA responses are handled, since other ApiClient request types can use the same
     * callback. A success marks the in-flight submission sent and, while the queue still has
     * pending items, sends the next one directly.
     */
    @Override
    public void onRequestComplete(ApiClient.RequestListener.APIRequestType requestType,
                                  boolean usedCachedData, BaseResponse response) {

        if(requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA){
            Timber.i("Send Data Request Complete");

            if(!TextUtils.isEmpty(mInProgressFormModuleId) &&
                    !TextUtils.isEmpty(mInProgressFormSubmissionId)){

                // false here avoids also scheduling work, because the next send is started just
                // below.
                handleFormSubmissionSuccess(mInProgressFormModuleId,
                        mInProgressFormSubmissionId, false);

                FormQueue formQueue = getFormQueue(mInProgressFormModuleId);

                if(formQueue != null && formQueue.hasPendingSubmissions()){
                    // For example, with 3 pending items, sending #1 succeeds, #2 is sent here, and
                    // the method returns early; after #3 nothing is pending and onRetryComplete
                    // fires.
                    String retryError = retryFormQueueSubmissionNow(mInProgressFormModuleId, mRetryListener);
                    // An early return keeps the listener and the in-flight ids, which
                    // sendFormQueueSubmissionAsync has just set for the next submission.
                    if(retryError == null) {
                        return;
                    }
                    // If the next send failed (e.g. offline), the listener gets that error and is
                    // cleared, so onRetryComplete below is skipped. An empty result means nothing
                    // was left to send and ends as a completion.
                    if(!TextUtils.isEmpty(retryError) && mRetryListener != null) {
                        mRetryListener.onRetryFailure(retryError);
                        mRetryListener = null;
                    }
                }
            }

            if(mRetryListener != null) {
                mRetryListener.onRetryComplete();
            }

            // Clearing these ensures a later unrelated callback cannot act on this submission or
            // reuse this listener.
            mRetryListener = null;
            mInProgressFormModuleId = null;
            mInProgressFormSubmissionId = null;
        }
    }

    @Override
    public void onRequestFailure(ApiClient.RequestListener.APIRequestType requestType,
                                 RequestError e) {

        // Retryable failures and those with no error object schedule the work again; other HTTP
        // errors mark the submission as failed.
        if(requestType == ApiClient.RequestListener.APIRequestType.SEND_DATA){
            Timber.e("Send Data Request Failure");

            if(!TextUtils.isEmpty(mInProgressFormModuleId) &&
                    !TextUtils.isEmpty(mInProgressFormSubmissionId)){

                // Retryable HTTP codes leave the submission in the pending list and schedule
                // background work for it; anything else, including a failure with no error
                // object skipped here, is handled below. A null error leaves the item pending.
                if(e != null && !shouldRetryAfterError(e.getHttpStatusCode())) {
                    //Errors that are not retried move the submission to the failed list
                    handleFormSubmissionFailure(mInProgressFormModuleId,
                            mInProgressFormSubmissionId, e.getMessage(), true);
                } else {
                    // This uses the normal delay, so an item that keeps failing with a retryable
                    // code is retried only in the background.
                    submitWorkManagerRequest(mInProgressFormModuleId, false);
                }
            }

            // The listener gets the error's message, or an empty string when no error object was
            // supplied, and it fires once per failure before being cleared.
            if(mRetryListener != null) {
                String errorMessage = e != null ? e.getMessage() : "";
                mRetryListener.onRetryFailure(errorMessage);
            }

            mRetryListener = null;
            mInProgressFormModuleId = null;
            mInProgressFormSubmissionId = null;
        }
    }
}
