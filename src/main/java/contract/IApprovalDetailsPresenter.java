package contract;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.BaseWorkflow;
import ak.im.module.ParallelApprovalPermission;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.internal.LinkedTreeMap;

import common.KVHandler;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The approval details presenter as its screen uses it (ApprovalDetailsPresenterImpl): loads a
 * workflow, answers what the user may do with it, and uploads and submits a signature.
 */
public interface IApprovalDetailsPresenter {
    /** Loads the workflow's details and shows them on the view. */
    void getApprovalDetails();

    /** Shows the layouts, status and attachments of a loaded workflow. */
    void controlShowView(ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> bean);

    ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> getCurrentWorkflowBean();

    BaseWorkflow obtainBaseWorkflow();

    /** The creator's action on the workflow ("cancel", "notify") with the approvers it names. */
    void expediteApproval(String operate, ArrayList<String> list);

    Observable<ParallelApprovalPermission> checkSignPermission();

    String getMyName();

    String getSignatureAreaInfo();

    boolean isDocApprovalAndSignature();

    boolean checkIsDocApprovalAndSignatureComplete();

    boolean checkIsInCC();

    boolean checkIsCreator();

    boolean checkIsInApprover();

    boolean checkIsParallel();

    boolean checkHadDoSignature();

    boolean checkPermissionForStepByStep();

    ArrayList<String> getAllApprovers();

    ArrayList<String> getHadSignApprovers();

    /** Told "success" once a signature is uploaded and submitted. */
    void configSignatureUploadSuccessHandler(KVHandler k);

    /** Told "signature-upload-failed" or "failed" with the reason. */
    void configSignatureUploadFailedHandler(KVHandler l);

    /** Keeps the signature annotations drawn on the document, to be submitted with the signature. */
    void handleSignatureData(JSONArray jsonArray);

    /** Writes the signature annotations to a file in the cache; returns its path. */
    String obtainSignatureInfo() throws IOException;

    /** Uploads the signature image at this path to the cloud store, then submits it. */
    void uploadSignature(String localPath);

    void submitSignatureInfoToServer(String fileKey);

    /** Stops the requests running for the screen. */
    void onDestroy();
}
