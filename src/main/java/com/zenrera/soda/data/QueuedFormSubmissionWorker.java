/*
 * A WorkManager worker that sends one queued form submission for the form module id passed in its
 * input data. It loads the submission and its queue from QueuedSubmissionManager, and stores a
 * raised attempt count before checking the network. It then sends the form synchronously through
 * ApiClient. The result is mapped to a WorkManager Result: success is recorded, while API errors
 * and non-retryable HTTP errors are recorded as failures. Being offline or getting a retryable
 * status returns retry, so WorkManager runs the job again later.
 */
package com.zenrera.soda.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrera.soda.api.soda.ApiClient;
import com.zenrera.soda.api.soda.RequestError;
import com.zenrera.soda.data.model.queuedsubmissions.FormQueue;
import com.zenrera.soda.data.model.queuedsubmissions.QueuedFormSubmission;
import com.zenrera.soda.utils.NetworkUtils;
import com.zenrera.soda.views.SodaApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import timber.log.Timber;

public class QueuedFormSubmissionWorker extends Worker {

    public QueuedFormSubmissionWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * doWork runs on a WorkManager background thread, which is why the blocking
     * sendDataSynchronous call can be made here.
     */
    @Override
    public Result doWork() {
        Timber.d("QueuedFormSubmissionWorker doWork");

        Data input = getInputData();
        String formModuleId = input.getString("FORM_QUEUE_MODULE_ID_KEY");

        Timber.d("QueuedFormSubmissionWorker formModuleId = " + formModuleId);

        if (!TextUtils.isEmpty(formModuleId)) {
            QueuedSubmissionManager manager = QueuedSubmissionManager.getInstance();

            // The submission is fetched before the queue is checked, and it is used only inside
            // the pending branch.
            QueuedFormSubmission queuedFormSubmission = manager.getFormSubmissionFromQueue(formModuleId);
            FormQueue formQueue = manager.getFormQueue(formModuleId);
            if (formQueue != null && formQueue.hasPendingSubmissions()) {
                // retry count
                int retryCount = queuedFormSubmission.realmGet$attemptCount() + 1;

                String formData = queuedFormSubmission.realmGet$formData();
                String databaseName = queuedFormSubmission.realmGet$databaseName();
                String formModuleName = queuedFormSubmission.realmGet$formModuleId();
                String moduleType = queuedFormSubmission.realmGet$moduleTypeRaw();
                String language = queuedFormSubmission.realmGet$apiLanguage();

                // The attempt count is stored before the network check, so offline runs count too.
                // A submission at attemptCount 2 is saved as 3 even when this run returns retry.
                JsonObject formDataObject = new JsonParser().parse(formData).getAsJsonObject();

                // Increment attempt count
                manager.setFormSubmissionAttemptCount(formModuleId, queuedFormSubmission.realmGet$id(), retryCount);

                // Check device is online
                if (!NetworkUtils.isOnline(SodaApp.get())) {
                    Timber.i("QueuedFormSubmissionWorker no network, retry");
                    // Retry lets WorkManager run the job again under its backoff policy, and this
                    // run's attempt is already counted.
                    return Result.retry();
                }

                // A null error means the server accepted the submission.
                RequestError error = ApiClient.getInstance().sendDataSynchronous(databaseName, formModuleName, moduleType, language, formDataObject);
                Timber.d("QueuedFormSubmissionWorker doWork retryCount = " + retryCount);
                if (error == null) {
                    manager.handleFormSubmissionSuccess(formModuleId, queuedFormSubmission.realmGet$id(), true);
                    Timber.i("QueuedFormSubmissionWorker success");
                    return Result.success();
                } else {
                    // failed
                    // handle case of api error, then fail
                    if (error.getType() == RequestError.Type.APIERROR) {
                        // An API error means the server rejected the form, so it is recorded as
                        // failed and not retried.
                        manager.handleFormSubmissionFailure(formModuleId, queuedFormSubmission.realmGet$id(), error.getMessage(), true);
                        Timber.i("QueuedFormSubmissionWorker failure");
                        return Result.failure();
                    } else {
                        // For other errors, the HTTP status code decides, through
                        // shouldRetryAfterError, whether to try again.
                        if (QueuedSubmissionManager.shouldRetryAfterError(error.getHttpStatusCode())) {
                            Timber.i("QueuedFormSubmissionWorker retry");
                            return Result.retry();
                        } else {
                            // Non-retryable errors are recorded here and then fall through to the
                            // final failure below.
                            manager.handleFormSubmissionFailure(formModuleId, queuedFormSubmission.realmGet$id(), error.getMessage(), true);
                        }
                    }
                }
            } else {
                // Covers a missing queue and a queue with no pending submissions.
                Timber.e("Form Queue Suspended or null: form module Id = " + formModuleId);
                return Result.failure();
            }
        } else {
            Timber.e("Form Module ID not defined");
            return Result.failure();
        }
        // Reached only from the non-retryable HTTP error branch.
        return Result.failure();
    }
}
