package com.norretra.service

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

// class with extends worker and call doWork function:
class BackupWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    /**
     * No work is done, and success is always reported, so WorkManager never retries.
     */
    override fun doWork(): Result {
        return Result.success()
    }

}
