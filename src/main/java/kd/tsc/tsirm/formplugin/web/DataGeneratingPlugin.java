/*
 * Generates test data: on a button click it reads a record count, a job count, a target entity key
 * and, for candidates, a comma-separated position id list from the form. It splits the work into
 * jobCount jobs and submits each job to a cached thread pool. Only the position and candidate-file
 * entity keys start any work.
 */
package kd.tsc.tsirm.formplugin.web;

import java.util.EventObject;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.genedatautil.GenerateCandidateJob;
import kd.tsc.tsirm.business.domain.genedatautil.GenerateDataJob;

public class DataGeneratingPlugin extends HRDynamicFormBasePlugin {
    /**
     * A single pool held by the class and shared by every form instance. execute returns at once,
     * so the jobs run after the click handler ends.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("TscDataGenerate");

    @Override
    public void registerListener(final EventObject e) {
        this.addClickListeners("buttonap");
    }

    @Override
    public void click(EventObject evt) {
        int number = this.getModel().getDataEntity().getInt("number");
        int jobCount = this.getModel().getDataEntity().getInt("jobcount");
        String entityKey = this.getModel().getDataEntity().getString("entitykey");
        String positionStr = this.getModel().getDataEntity().getString("positionstr");
        if ("tsirm_position".equals(entityKey)) {
            generatePositionData(number, jobCount);
        }else if("tsirm_appfile_viewm".equals(entityKey)){
            generateCandidateData(number, jobCount,positionStr);
        }
    }

    private void generateCandidateData(int number, int jobCount, String positionIdStr) {
        String[] split = positionIdStr.split(",");
        // Each candidate job gets the same batch size and the position id at its own index. The id
        // list therefore needs at least jobCount entries.
        int batchSize = number / jobCount;
        for (int i = 0; i < jobCount; i++) {
            GenerateCandidateJob job = new GenerateCandidateJob(batchSize,split[i]);
            THREAD_POOL.execute(job);
        }
    }

    public void generatePositionData(int number, int jobCount) {
        // Integer division: number 10 with jobCount 3 gives batchSize 3, and the jobs get the
        // ranges 0–3, 3–6 and 6–9.
        int batchSize = number / jobCount;
        for (int i = 0; i < jobCount; i++) {
            GenerateDataJob job = new GenerateDataJob(i * batchSize, (i + 1) * batchSize);
            THREAD_POOL.execute(job);
        }
    }

}
