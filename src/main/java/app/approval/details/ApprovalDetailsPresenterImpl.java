/*
 * Shows one approval workflow in a view and carries out the user's actions on it.
 * getApprovalDetails fetches the record, queues unknown user names for lookup, stores the workflow
 * bean and renders it through controlShowView. Most check and getter methods read that stored
 * bean, so they depend on a successful fetch first. For signing, the view registers success and
 * failure handlers and passes annotations to handleSignatureData; uploadSignature then sends the
 * image to the configured cloud store, and submitSignatureInfoToServer posts the annotations with
 * the returned key. checkSignPermission compares the server's sequence number with the stored
 * bean's and fetches the details again when they differ.
 */
package app.approval.details;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.Attachment;
import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.ParallelApprovalPermission;
import ak.im.module.Server;
import ak.im.module.TransmissionBean;
import ak.im.module.UploadFileResult;
import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.AvatarPathUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.gson.internal.LinkedTreeMap;

import common.KVHandler;
import crypto.Md5Utils;

import contract.IApprovalDetailsPresenter;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import network.ApiClientBuilder;
import network.BaseResponse;
import network.BeanObserver;
import network.ResponseObserver;

import observer.ResultObserver;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import carrot.chat.com.R;


import ui.IApprovalDetailsView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApprovalDetailsPresenterImpl implements IApprovalDetailsPresenter {
    private static final String TAG = "DetailsPresenterImpl";
    private IApprovalDetailsView view;
    private ApiClientBuilder apiClient;
    /**
     * Null until getApprovalDetails succeeds. Replaced later by applyRefreshedDetails when the
     * server sequence number has moved on.
     */
    private ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> workflowBean;
    /**
     * Holds only the detail-fetch and expedite subscriptions, which onDestroy disposes.
     */
    private CompositeDisposable disposables;
    private String viewType;
    /**
     * Raw JSON text of the "signatorys" entry whose username matches the current user. It stays
     * null when no entry matches.
     */
    private String signatureAreaInfo;
    private KVHandler signatureSuccessHandler;
    private KVHandler signatureFailureHandler;
    /**
     * JSON array text built by handleSignatureData and sent by submitSignatureInfoToServer. It is
     * null if the view never supplied annotations.
     */
    private String annotationList;
    /**
     * Workflow definition resolved in fillApprovalTitle. It is null before the first render or
     * when the definition id is unknown.
     */
    private BaseWorkflow baseWorkflow;
    private String baseUrl;
    private Context context;

    /**
     * The client targets the configured base URL, and certificate checking is decided for that
     * URL. The context comes from the view's activity, so the activity must be available when the
     * presenter is built.
     */
    public ApprovalDetailsPresenterImpl(IApprovalDetailsView view) {
        baseUrl = AppConfigManager.getInstance().getBaseURL();
        apiClient = new ApiClientBuilder(baseUrl, true, AkeyChatUtils.isNeedVerifyCertificate(baseUrl));
        disposables = new CompositeDisposable();
        this.view = view;
        context = view.getIBaseActivity().getContext();
    }

    @Override
    @NotNull
    public Observable<ParallelApprovalPermission> checkSignPermission() {
        // The map step may start a background refetch but emits the same permission object right
        // away. The refetch later overwrites that object's return code and description and
        // replaces workflowBean.
        return apiClient.getAKAPI().checkSignPermission(view.getWorkFlowId())
                .map(parallelApprovalPermission -> refreshDetailsIfOutdated(parallelApprovalPermission));
    }

    @Override
    public BaseWorkflow obtainBaseWorkflow() {
        return baseWorkflow;
    }

    @Override
    @NotNull
    public String getMyName() {
        return AppConfigManager.getInstance().getUsername();
    }

    @Override
    public String getSignatureAreaInfo() {
        return signatureAreaInfo;
    }

    @Override
    public boolean isDocApprovalAndSignature() {
        // False until fillApprovalTitle has resolved a definition, even for a workflow that really
        // is a document signature.
        if (baseWorkflow == null) return false;
        return baseWorkflow.isDocApprovalAndSignature();
    }

    @Override
    public void configSignatureUploadSuccessHandler(@NotNull KVHandler k) {
        signatureSuccessHandler = k;
    }

    @Override
    public void configSignatureUploadFailedHandler(@NotNull KVHandler l) {
        signatureFailureHandler = l;
    }

    @Override
    public void uploadSignature(@NotNull String localPath) {
        TransmissionBean transmissionBean = new TransmissionBean();
        transmissionBean.localPath = localPath;
        File file = new File(transmissionBean.localPath);
        long fileSize = file.length();
        Server server = AppConfigManager.getInstance().getServer();
        if (server == null) {
            Log.w(TAG, "empty server so return");
            return;
        }
        // All four branches request upload resources with the same record type.
        Akeychat.RecordType type = Akeychat.RecordType.ApprovalRecord;
        if ("seaweedfs".equals(server.getCloudFS())) {
            // A resource sized to the file is requested first, then flatMap hands it to the
            // uploader. There is no observeOn, so onNext and onError run on whatever thread emits,
            // not on the main thread.
            FileUtil.getFreeSeaWeedUploadResource(type, fileSize)
                    .flatMap(r -> uploadToSeaweedFs(transmissionBean, file, r))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                e.printStackTrace();
                            }
                            notifyUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            // The name is recorded only once the upload has succeeded. The key was
                            // already set on the bean by uploadToSeaweedFs.
                            transmissionBean.name = file.getName();
                            onUploadSuccess(transmissionBean);
                        }
                    });
        } else if ("qiniu".equals(server.getCloudFS())) {// Qiniu
            uploadToQiniu(file, fileSize, type, transmissionBean);
        } else if ("aliyun".equals(server.getCloudFS())) {// 阿里云
            // The key is the plain file name, so two uploads of files with the same name use the
            // same key.
            String fileKey = file.getName();
            FileUtil.getAliyunFsUploadResource(fileKey, 3600000L,
                    "PUT", type, AppConfigManager.getInstance().getUsername(), Akeychat.ChatType.GroupChat, fileSize)
                    .flatMap(r -> uploadToAliyun(transmissionBean, fileKey, file, r))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                AkeyChatUtils.logException(e);
                            }
                            notifyUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            transmissionBean.name = file.getName();
                            onUploadSuccess(transmissionBean);
                        }
                    });
        } else if ("aws".equals(server.getCloudFS())) {
            // Same key rule as the "aliyun" branch: the bare file name.
            String fileKey = file.getName();
            FileUtil.getS3UploadResource(fileKey, 3600000L, "PUT",
                    type, AppConfigManager.getInstance().getUsername(), Akeychat.ChatType.GroupChat, fileSize)
                    .flatMap(r -> uploadToAws(transmissionBean, fileKey, file, r))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ResultObserver<UploadFileResult>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.w(TAG, "upload file:" + file.getName() + " failed");
                            if (e != null) {
                                AkeyChatUtils.logException(e);
                            }
                            notifyUploadFailed();
                        }

                        @Override
                        public void onNext(UploadFileResult uploadFileResult) {
                            transmissionBean.name = file.getName();
                            onUploadSuccess(transmissionBean);
                        }
                    });
        } else {
            Log.w(TAG, "unknown cloudfs type:" + server.getCloudFS());
        }
    }

    private static ObservableSource uploadToSeaweedFs(TransmissionBean transmissionBean,
                                                      File uploadFile,
                                                      Akeychat.GetSeaweedfsUploadTokenResponse response) throws Exception {
        // The bean takes the server-assigned fid as its key before the upload starts, so
        // onUploadSuccess can read it later. The access token is passed to the uploader through
        // the variable named publicURL.
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        transmissionBean.fileKey = response.getFid();
        String publicURL = AppConfigManager.getInstance().getAccessToken();
        return FileUtil.uploadFileToSeaweedSF(response, uploadFile, null, publicURL);
    }

    private static ObservableSource uploadToAliyun(TransmissionBean transmissionBean,
                                                   String fileKey,
                                                   File uploadFile,
                                                   Akeychat.GetAliyunfsUploadTokenResponse response) throws Exception {
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        // The caller's file-name key is stored before uploading to the URL that the upload-token
        // response returned.
        transmissionBean.fileKey = fileKey;
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(), fileKey, uploadFile, null);
    }

    private static ObservableSource uploadToAws(TransmissionBean transmissionBean,
                                                String fileKey,
                                                File uploadFile,
                                                Akeychat.GetAWSUploadUrlResponse response) throws Exception {
        Log.i(TAG, "start upload att in thread:" + Thread.currentThread().getName());
        // Uses the URL from the upload-url response with the same uploader and key handling as the
        // "aliyun" path.
        transmissionBean.fileKey = fileKey;
        return FileUtil.uploadFileToAliyunfs(response.getUploadUrl(), fileKey, uploadFile, null);
    }

    /**
     * Submits the uploaded key only when a success handler is registered. Otherwise it logs, and
     * the failure handler is not told either.
     */
    private void onUploadSuccess(TransmissionBean transmissionBean) {
        if (signatureSuccessHandler != null) {
            submitSignatureInfoToServer(transmissionBean.fileKey);
        } else {
            Log.w(TAG, "signature handle is null");
        }
    }

    private void uploadToQiniu(File file, long fileSize, Akeychat.RecordType type,
                               TransmissionBean transmissionBean) {
        // The upload token is fetched on the calling thread before the client starts.
        String qiniuToken = TokenManager.getSingleton().getFreeQiNiuUploadToken(type, fileSize);
        String prefix = "workflow_signature_";
        // Hashing nanoTime with the file name gives each upload a fresh key. Uploading the same
        // file twice gives two different keys under the fixed prefix.
        String key = prefix + Md5Utils.MD5Encode(System.nanoTime() + "_" + file.getName());
        upload.RequestParams params = new upload.RequestParams();
        params.params = new HashMap<>();
        Log.i(TAG, ",file path:" + file.getAbsolutePath());
        upload.FileUploadClient.putFile(context, qiniuToken, key, android.net.Uri.fromFile(file), params,
                new callback.UploadCallback() {
                    TransmissionBean bean;

                    {
                        // The instance initializer keeps the caller's bean. This is the same
                        // object that onSuccess later passes to onUploadSuccess.
                        bean = transmissionBean;
                    }

                    @Override
                    public void onProcess(long current, long total) {
                        // Example: 512 of 2048 bytes gives 0.25, so progress is 25, and it logs
                        // only when this whole percent changes. If total is 0, the float division
                        // gives NaN or infinity before the int cast.
                        float percent = ((float) current) / ((float) total);
                        int progress = (int) (percent * 100);
                        if (bean.progress != progress) {
                            bean.progress = progress;
                            Log.i(TAG, "upload file to qiniu:" + (((float) current) * 100 / ((float) total)));
                        }

                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The response is turned into an Attachment to read the stored key. A null
                        // result is treated as a failed upload, even though the request itself
                        // succeeded.
                        Attachment attachment = Attachment.loads(response);
                        Log.i(TAG, "upload original file to QiNiu success");
                        bean.name = file.getName();
                        if (attachment != null) {
                            bean.fileKey = attachment.getKey();
                            Log.i(TAG, "after upload to qiniu key:" + attachment.getKey());
                            onUploadSuccess(transmissionBean);
                        } else {
                            Log.w(TAG, "after upload to qiniu key is null");
                            notifyUploadFailed();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        notifyUploadFailed();
                    }
                });
    }

    private void notifyUploadFailed() {
        if (signatureFailureHandler != null) {
            // This key marks a failed upload. Failures while submitting use the key "failed", so
            // the handler can tell the two stages apart.
            signatureFailureHandler.handleKV("signature-upload-failed", "");
        } else {
            Log.w(TAG, "signature failed handler is null");
        }
    }

    @Override
    public void submitSignatureInfoToServer(String fileKey) {
        // Needs workflowBean already loaded, because approveType chooses the endpoint below.
        HashMap<String, String> params = new HashMap<>();
        params.put("workflowid", view.getWorkFlowId());
        params.put("operate", "accept");
        com.alibaba.fastjson.JSONObject annotationListObject = new com.alibaba.fastjson.JSONObject();
        // annotationList is put in as a string, so the body holds JSON text inside a string field.
        // For example {"annotationList":"[...]","key":"k"}. The key is left out when fileKey is
        // empty.
        annotationListObject.put("annotationList", annotationList);
        if (!TextUtils.isEmpty(fileKey)) {
            annotationListObject.put("key", fileKey);
        } else {
            Log.w(TAG, "file key is empty");
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"),
                annotationListObject.toJSONString());
        Observable<BaseResponse> baseResponseObservable;
        // "parallel" workflows go to the parallel submit endpoint. Any other approve type,
        // including null, goes to the step-by-step one.
        if ("parallel".equals(workflowBean.getApproveType())) {
            baseResponseObservable = apiClient.getAKAPI().submitSignatureData(params, requestBody);
        } else {
            baseResponseObservable = apiClient.getAKAPI().submitStepByStepSignatureData(params, requestBody);
        }

        baseResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<BaseResponse>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        signatureFailureHandler.handleKV("failed", e.getMessage());
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only return code 0 counts as success. Any other code passes the server
                        // description to the failure handler. Both handlers must be registered
                        // before a submit.
                        if (baseResponse.getReturnCode() == 0) {
                            signatureSuccessHandler.handleKV("success", "");
                        } else {
                            signatureFailureHandler.handleKV("failed", baseResponse.getDescription());
                        }
                    }
                });
    }

    @Override
    public void controlShowView(@NotNull ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> bean) {
        // fillApprovalTitle runs before the status switch because it sets baseWorkflow, which the
        // "accepted" case reads.
        viewType = view.getType();
        ApprovalDetailsBean.WorkflowBean workflowBean = fillApprovalTitle(bean);
        view.showCustomView(workflowBean);
        // The "attachments" value in the data map is passed as a raw List, which is null when the
        // key is absent.
        view.handleAttach(workflowBean.getWorkflowdefineid(), (List)
                ((LinkedTreeMap) workflowBean.getData()).get("attachments"));
        String status = workflowBean.getStatus();
        view.showCC(workflowBean);
        String statusText = "";
        // A switch on a String throws on null, so the bean must carry a status. Unknown statuses
        // fall through with an empty status text and no image.
        switch (status) {
            case "processing":
                statusText = ResourceUtils.getString(context, R.string.under_approval);
                // Only the approver view ("processing") or the applicant view ("created") gets an
                // action layout. Any other view type shows neither.
                if (TextUtils.equals(viewType, "processing")) {
                    view.showApprovalLayout();
                } else if (TextUtils.equals(viewType, "created")) {
                    view.showProposerLayout();
                }
                break;
            case "accepted":
                // A finished document-signature workflow shows the signed image instead of the
                // plain approved one.
                if (baseWorkflow != null && baseWorkflow.isDocApprovalAndSignature()) {
                    view.showStatusImage(R.drawable.ic_had_sign);
                } else {
                    view.showStatusImage(R.drawable.ic_approval_agree);
                }
                statusText = ResourceUtils.getString(context, R.string.details_approval_to_complete);
                break;
            case "rejected":
                statusText = ResourceUtils.getString(context, R.string.details_approval_reject);
                view.showStatusImage(R.drawable.ic_approval_reject);
                break;
            case "canceled":
                statusText = ResourceUtils.getString(context, R.string.approval_details_undo);
                view.showStatusImage(R.drawable.ic_approval_undo);
                break;
        }
        view.setStatusText(statusText);
    }

    private ApprovalDetailsBean.WorkflowBean fillApprovalTitle(ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> workflowBean) {
        // Besides building the title, this caches the definition in baseWorkflow for later checks.
        baseWorkflow = WorkflowManager.Companion.getInstance().getBaseWorkflowById(workflowBean.getWorkflowdefineid());
        String workflowName = baseWorkflow != null ? baseWorkflow.getName() : "";
        User applyer = UserManager.getInstance().getUserInfoByName(workflowBean.getAuthor(), false, false);
        String applyName = applyer != null ? applyer.getNickName() : "";
        String signatureApplyName;

        // The current user sees the "created by me" text instead of their own nickname. An author
        // missing from the local store gives an empty name.
        if (TextUtils.equals(UserManager.getInstance().getUserMe().getName(), workflowBean.getAuthor())) {
            signatureApplyName = ResourceUtils.getString(context, R.string.approval_created_byme);
        } else {
            signatureApplyName = applyName;
        }
        // The format receives the applicant label first and the workflow name second.
        workflowBean.setApprovalTitle(String.format(ResourceUtils.getString(context, R.string.workflow_list_title),
                signatureApplyName, workflowName));
        return workflowBean;
    }

    @Override
    public void getApprovalDetails() {
        Observable<ApprovalDetailsBean> observable = apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(), true);
        // fetchUnknownUsers runs inside map on the io thread, before results move to the main
        // thread for rendering.
        observable.map(e -> fetchUnknownUsers(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BeanObserver<ApprovalDetailsBean>(view.getIBaseActivity(), true) {
                    @Override
                    protected void onHandleSuccess(ApprovalDetailsBean bean) {
                        // A null workflow leaves the previous bean in place and renders nothing.
                        workflowBean = bean.getWorkflow();
                        if (workflowBean != null) {
                            controlShowView(workflowBean);
                            LinkedTreeMap<String, Object> workflowData = workflowBean.getData();
                            // "signatorys" is expected to hold JSON array text. A value of any
                            // other type fails this cast.
                            String signatureInfoString = (String) workflowData.get("signatorys");
                            if (!TextUtils.isEmpty(signatureInfoString)) {
                                JSONArray signatureInfoArray = JSON.parseArray(signatureInfoString);
                                String myUsername = getMyName();
                                for (int i = 0; i < signatureInfoArray.size(); i++) {
                                    String currentUsername = signatureInfoArray.getJSONObject(i).getString("username");
                                    if (myUsername.equals(currentUsername)) {
                                        // getString returns the whole matching element as JSON
                                        // text. If several entries match, the last one wins.
                                        signatureAreaInfo = signatureInfoArray.getString(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        super.onError(e);
                        // Any fetch error shows the empty view after the base observer has handled
                        // it.
                        view.showEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });

    }

    @Override
    public void expediteApproval(final String operate, ArrayList<String> list) {
        HashMap<String, String> map = new HashMap<>();
        // Approvers are sent only when more than one name is given. For example ["a","b"] becomes
        // approvers=["a","b"], while a single name or a null list sends an empty map.
        if (list != null && list.size() > 1) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(list);
            map.put("approvers", jsonArray.toJSONString());
        }

        Observable<BaseResponse> observable = apiClient.getAKAPI().creatorProgress(view.getWorkFlowId(), operate, map);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<BaseResponse>(view.getIBaseActivity(), true) {
                    @Override
                    protected void onHandleSuccess(BaseResponse baseResponse) {
                        // This return code shows the server's description as an expedite error.
                        // Any other code is treated as done, and only "cancel" and "notify" change
                        // the view.
                        if (baseResponse.getReturnCode() == 536871617) {
                            view.showExpediteError(baseResponse.getDescription());
                        } else {
                            switch (operate) {
                                case "cancel":
                                    view.closePage();
                                    break;
                                case "notify":
                                    view.showNotifySuccess();
                                    break;
                            }
                        }
                    }
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }
                });
    }

    @Override
    public boolean checkIsInCC() {
        if (workflowBean == null) return false;

        // "cc" must be an ArrayList to match. A missing key or a value of another type gives
        // false.
        Object obj = workflowBean.getData().get("cc");
        if (obj instanceof ArrayList) {
            return ((ArrayList)(obj)).contains(getMyName());
        }
        return false;
    }

    @Override
    public boolean checkIsCreator() {
        if (workflowBean == null) return false;
        else {
            // Compares the account username with the bean's author. A null author gives false.
            return getMyName().equals(workflowBean.getAuthor());
        }
    }

    @Override
    public void onDestroy() {
        // clear() disposes only the tracked detail and expedite subscriptions, and the container
        // can still be used afterwards. Upload, submit and refresh subscriptions are never added,
        // so they keep running.
        disposables.clear();
    }

    @Override
    public void handleSignatureData(@NotNull JSONArray jsonArray) {
        JSONArray filterArray = new JSONArray();
        // Each element is read back as a JSON object before the array is serialized. The result
        // replaces any earlier annotations.
        for (int i = 0; i < jsonArray.size(); i++) {
            filterArray.add(jsonArray.getJSONObject(i));
        }
        annotationList = filterArray.toJSONString();
    }

    @Override
    @NotNull
    public String obtainSignatureInfo() throws java.io.IOException {
        // Collects the "annotation" string of every entry in every record's annotationList, in
        // record order. For example, records with two and one annotations give a three-element
        // array.
        JSONArray noteArray = new JSONArray();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = workflowBean.getOpRecord();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecordBean = opRecord.get(i);
            String operateContent = opRecordBean.getOperateContent();
            // Records with empty content or no "annotationList" key are skipped. That key holds
            // JSON text, so it is parsed a second time.
            if (!TextUtils.isEmpty(operateContent) ) {
                com.alibaba.fastjson.JSONObject objectContent = JSON.parseObject(operateContent);
                boolean hadSignature = objectContent.containsKey("annotationList");
                if (hadSignature) {
                    JSONArray array = JSON.parseArray(objectContent.getString("annotationList"));
                    JSONArray noteArrayResult = new JSONArray();
                    for (int j = 0; j < array.size(); j ++) {
                        com.alibaba.fastjson.JSONObject annotationInfo = array.getJSONObject(j);
                        noteArrayResult.add(annotationInfo.getString("annotation"));
                    }
                    noteArray.addAll(noteArrayResult);
                }
            }
        }
        String jsonString = noteArray.toJSONString();
        // nanoTime makes a new cache file name on every call, and the caller receives its path.
        String resultFilePath = FileUtil.getAKCachePath(context) + System.nanoTime();
        AvatarPathUtils.saveFile(jsonString.getBytes(), resultFilePath);
        return resultFilePath;
    }

    @Override
    public boolean checkIsInApprover() {
        // Assumes a loaded bean. Linear search of the "approvers" list, and a missing or
        // non-ArrayList value gives false.
        Object approvers = workflowBean.getData().get("approvers");
        String myName = getMyName();
        if (approvers instanceof ArrayList) {
            ArrayList<String>  approverList = (ArrayList<String>) approvers;
            for (int i = 0; i < approverList.size(); i++) {
                String name = approverList.get(i);
                if (myName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean checkIsDocApprovalAndSignatureComplete() {
        if (workflowBean == null) {
            return false;
        }
        // Checks only for "accepted" status. It does not check that the workflow is of the
        // document-signature kind.
        return "accepted".equals(workflowBean.getStatus());
    }

    @Override
    public boolean checkIsParallel() {
        if (workflowBean == null) {
            return false;
        }
        return "parallel".equals(workflowBean.getApproveType());
    }

    @Override
    public ApprovalDetailsBean.WorkflowBean<LinkedTreeMap<String, Object>> getCurrentWorkflowBean() {
        return workflowBean;
    }

    @Override
    public boolean checkHadDoSignature() {
        if (workflowBean == null) {
            return false;
        }
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecords = workflowBean.getOpRecord();
        String myUsername = AppConfigManager.getInstance().getUsername();
        // The first record whose operator is the current user decides the result. For example [me:
        // reject, me: accept] gives false.
        for (int i = 0; i < opRecords.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean recordBean = opRecords.get(i);
            String currentOperator = recordBean.getOperator();
            if (myUsername.equals(currentOperator)) {
                return "accept".equals(recordBean.getOperate());
            }
        }
        return false;
    }

    @Override
    @NotNull
    public ArrayList<String> getAllApprovers() {
        if (workflowBean == null) {
            return new ArrayList<>();
        }
        // Returns the list held in the data map itself, so changing it changes the stored bean.
        ArrayList<String> approverList = (ArrayList<String>) workflowBean.getData().get("approvers");
        return approverList;
    }

    @Override
    public boolean checkPermissionForStepByStep() {
        // Walks the records in order and skips the author's own. It returns true at the first
        // other record that is the current user's. It returns false at the first other record with
        // empty content, which is a pending step ahead of the user. Example with author A: [A,
        // B(content), me] gives true, while [A, B(content), C(empty), me] gives false.
        String myUsername = getMyName();
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = workflowBean.getOpRecord();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean record = opRecord.get(i);
            String author = workflowBean.getAuthor();
            String inCharguser = record.getOperator();
            if (!author.equals(inCharguser)) {
                if (record.getOperator().equals(myUsername)) return true;
                else if (TextUtils.isEmpty(record.getOperateContent())) return false;
            }
        }
        return false;
    }

    @Override
    @NotNull
    public ArrayList<String> getHadSignApprovers() {
        List<ApprovalDetailsBean.WorkflowBean.OpRecordBean> opRecord = workflowBean.getOpRecord();
        // Operators of records that have content, in record order. An operator who signed twice
        // appears twice.
        ArrayList<String> usernameList = new ArrayList<>();
        for (int i = 0; i < opRecord.size(); i++) {
            ApprovalDetailsBean.WorkflowBean.OpRecordBean record = opRecord.get(i);
            if (!TextUtils.isEmpty(record.getOperateContent())) {
                usernameList.add(record.getOperator());
            }
        }
        return usernameList;
    }

    /**
     * 获取所有的未知用户资料,目前只用于详情
     */
    private ApprovalDetailsBean fetchUnknownUsers(ApprovalDetailsBean approvalDetailsBean) {
        // The bean is returned untouched when any part is missing or the return code is not 0, so
        // failed responses still reach the observer.
        if (approvalDetailsBean == null || approvalDetailsBean.getWorkflow() == null
                || approvalDetailsBean.getWorkflow().getOpRecord() == null
                || approvalDetailsBean.getWorkflow().getData() == null
                || approvalDetailsBean.getReturnCode() != 0) return approvalDetailsBean;
        List<String> strangerList = new ArrayList<>();
        UserManager userManager = UserManager.getInstance();
        LinkedTreeMap<String, Object> workflowFields = approvalDetailsBean.getWorkflow().getData();

        // Operators are added without a duplicate check. Next operators are checked against the
        // list first, so the list may still contain repeats.
        for (ApprovalDetailsBean.WorkflowBean.OpRecordBean opRecordBean : approvalDetailsBean.getWorkflow().getOpRecord()) {
            String operator = opRecordBean.getOperator();
            User user = userManager.getUserInfoByName(operator, false, false);
            if (user == null) {
                strangerList.add(operator);
            }
            String nextOperator = opRecordBean.getNextoperator();
            if (!TextUtils.isEmpty(nextOperator) && !strangerList.contains(nextOperator)) {
                user = userManager.getUserInfoByName(nextOperator, false, false);
                if (user == null) {
                    strangerList.add(nextOperator);
                }
            }

        }
        Set<String> fieldIds = workflowFields.keySet();
        for (String id : fieldIds) {
            // toString is called on every field value, so each value in the data map must be
            // non-null. A field counts as a user only when its definition type is "user".
            String currentTypeValue = workflowFields.get(id).toString();
            //  获取当前节点类型
            BaseField field = WorkflowManager.Companion.getInstance().getBaseFieldByWorkflowIdAndFieldId(approvalDetailsBean.getWorkflow().getWorkflowdefineid(), id);
            String type = field != null ? field.getType() : "";
            if (!TextUtils.equals(id, "cc")) {
                if (type == null) type = "";
                if (type.equals("user")) {
                    User user = userManager.getUserInfoByName(currentTypeValue, false, false);
                    if (user == null) {
                        strangerList.add(currentTypeValue);
                    }
                }
            } else {//  抄送人问题
                // The cast works because strangerList was created as an ArrayList.
                collectUnknownCcUsers(approvalDetailsBean.getWorkflow(), (ArrayList<String>) strangerList);
            }
        }


        // The lookup is not awaited, so the bean is returned and rendered before unknown names are
        // resolved.
        if (strangerList.size() > 0) {
            // The lookup is not tracked and its errors are only logged. Results reach the in-memory
            // store whenever they arrive.
            userManager.queryStrangerUser(strangerList)
                    .subscribe(users -> addStrangersToRam(userManager, users),
                            throwable -> Log.w(TAG, "query stranger user failed:" + throwable.getMessage()));
        }

        return approvalDetailsBean;
    }

    private void collectUnknownCcUsers(ApprovalDetailsBean.WorkflowBean<?> workflowBean, ArrayList<String> strangerList) {
        LinkedTreeMap<String,Object> data = (LinkedTreeMap<String, Object>) workflowBean.getData();
        // 如果不为空，这个值一定是一个List<String>
        ArrayList<String> ccList = new ArrayList<>();
        Set<String> keySet = data.keySet();
        // Scanning every key gives the same result as a direct get of "cc".
        for (String key : keySet) {
            if ("cc".equals(key)) {
                ccList = (ArrayList<String>) data.get("cc");
            }
        }
        for (String ccUserName : ccList) {
            User user = UserManager.getInstance().getUserInfoByName(ccUserName, false, false);
            if (user == null) {
                strangerList.add(ccUserName);
            }
        }
    }

    /**
     * 把陌生人添加到ram中
     */
    private static void addStrangersToRam(UserManager userManager, List<User> users) throws Exception {
        // Each fetched user is added to the in-memory store one at a time.
        for (User stranger : users) {
            userManager.addOneStrangerIntoRam(stranger);
        }
    }

    private ApprovalDetailsBean applyRefreshedDetails(ParallelApprovalPermission permission, ApprovalDetailsBean bean) throws Exception {
        // The refreshed bean replaces the stored one without going through fetchUnknownUsers or
        // controlShowView, so the screen is not redrawn. The permission object takes the refetch's
        // code and description.
        workflowBean = bean.getWorkflow();
        permission.setReturnCode(bean.getReturnCode());
        permission.setDescription(bean.getDescription());
        return bean;
    }

    private ParallelApprovalPermission refreshDetailsIfOutdated(ParallelApprovalPermission parallelApprovalPermission) throws Exception {
        // Only a successful permission reply is checked. It needs workflowBean to be already
        // loaded.
        if (parallelApprovalPermission.getReturnCode() == 0) {
            long currentSeqId = workflowBean.getSeqNo();
            long serverSeqId = parallelApprovalPermission.getSeqNo();
            // Example: local 5 and server 6 differ, so the details are fetched again. Equal
            // numbers keep the stored bean.
            if (serverSeqId != currentSeqId) {
                Log.w(TAG, "local ver (" + workflowBean.getSeqNo() + ") is different with server ver:"
                        + "(" + parallelApprovalPermission.getSeqNo() + ") so we need get details again");
                apiClient.getAKAPI().getApprovalDetails(view.getWorkFlowId(), true)
                        .map(approvalDetailsBean -> applyRefreshedDetails(parallelApprovalPermission, approvalDetailsBean))
                        .subscribe(approvalDetailsBean -> { },
                                throwable -> Log.w(TAG, "refresh details failed:" + throwable.getMessage()));
            }
        }
        return parallelApprovalPermission;
    }
}
