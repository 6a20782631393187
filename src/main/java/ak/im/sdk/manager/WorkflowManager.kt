/*
 * Holds workflow definitions in memory keyed by id, sends workflow creation requests and approval
 * actions to the server, and builds the fixed approval menu category. Workflow data is first read
 * from a locally stored JSON blob. It is then refreshed from the server, which is sent the current
 * MD5 and replies with isSame and returnCode. initWorkflowData uses the initializing and
 * loadSuccess flags so that a load starts only when none is running and none has succeeded.
 * Approval actions report back to the calling activity and broadcast a RefreshApprovalStatus event
 * on success.
 */
package ak.im.sdk.manager

import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.WorkflowCreateResult
import ak.im.module.WorkflowData
import ak.im.ui.activity.IBaseActivity
import ak.im.uitls.GsonUtil
import ak.im.utils.AkeyChatUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Log
import ak.im.utils.ResourceUtils
import android.annotation.SuppressLint
import android.content.Context
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import app.event.RefreshApprovalStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import carrot.chat.com.R
import network.ApiClientBuilder
import network.BaseResponse

class WorkflowManager private constructor() {
    /**
     * True from initWorkflowData until the request completes or fails. It is also reset when
     * loadWorkflowData ends early because updateFromNet is false.
     */
    var  initializing = false
    /**
     * Becomes true when the server answers with returnCode 0 or when the network step is skipped.
     * After that, initWorkflowData stops loading.
     */
    var loadSuccess = false
    /**
     * Makes the read of stored data in loadWorkflowData happen only once per instance.
     */
    private var needsCacheLoad = true
    /**
     * LinkedHashMap keeps the workflows in the order the list delivered them.
     */
    private var workflowMap = LinkedHashMap<String, BaseWorkflow>()
    /**
     * MD5 of the last stored or fetched data, sent with getNewWorkflowData. The reply's isSame
     * flag then decides whether the map is rebuilt.
     */
    var localMd5 = ""

    /**
     * Builds a new list on every call, holding one category with three local apps. Each app gets a
     * drawable icon, and the category lays them out in three columns.
     */
    fun approvalManageList(context: Context): ArrayList<AKWorkspaceApplicationCategory> {
        val category = ArrayList<AKWorkspaceApplicationCategory>()
        val manage = AKWorkspaceApplicationCategory(1, ResourceUtils.getString(context, R.string.approval_manage), 0)
        //1.我审批，2.我发起，3.抄送我
        val approveByMe = AKExternalApp("ID_APPROVED_BY_ME", 1, ResourceUtils.getString(context, R.string.approved_by_me), "", "", "", "", 1)
        approveByMe.isLocalApp=true
        approveByMe.iconRes = R.drawable.ic_approval
        manage.apps.add(approveByMe)


        val launchedByMe = AKExternalApp("ID_LAUNCHED_BY_ME", 1, ResourceUtils.getString(context, R.string.launched_by_me), "", "", "", "", 2)
        launchedByMe.isLocalApp=true
        launchedByMe.iconRes = R.drawable.ic_lauched_approval
        manage.apps.add(launchedByMe)


        val ccToMe = AKExternalApp("ID_CC_TO_ME", 1, ResourceUtils.getString(context, R.string.cc_me), "", "", "", "", 3)
        ccToMe.isLocalApp=true
        ccToMe.iconRes = R.drawable.ic_cc_to_me
        manage.apps.add(ccToMe)
        manage.defaultColumn = 3
        category.add(manage)
        return category

    }



    fun getBaseWorkflowById(tid: String): BaseWorkflow? = workflowMap[tid]


    /**
     * Returns null when the workflow id is unknown, when that workflow has no fields, or when the
     * field id is absent.
     */
    fun getBaseFieldByWorkflowIdAndFieldId(workflowId: String, fieldId: String): BaseField? {
        val fields = getBaseWorkflowById(workflowId)?.fields
                ?: return null
        return fields[fieldId]
    }


    private fun onWorkflowDataLoaded(data: WorkflowData) {

    }


    @SuppressLint("CheckResult")
    fun loadWorkflowData(context: Context, updateFromNet: Boolean) {
        val baseURL = AppConfigManager.getInstance().baseURL
        val needsVerify = AkeyChatUtils.isNeedVerifyCertificate(baseURL)
        if (needsCacheLoad) {
            //从缓存加载
            val simpleDataKeys = arrayListOf("355c8e76849fcbd9")
            val simpleDataResult = AppConfigManager.getInstance().getSimpleData(simpleDataKeys)
            val gson = GsonUtil.akGson()
            // The map is cleared first, so after this block it holds exactly the cached entries,
            // or nothing if no cache exists.
            workflowMap.clear()
            if (simpleDataResult != null && simpleDataResult.isNotEmpty()) {
                val data = gson.fromJson(simpleDataResult[0] as String, WorkflowData::class.java)
                localMd5 = data.resultMd5 ?: ""
                data.workflowList?.forEach { workflow ->
                    val id = workflow.id!!
                    workflowMap[id] = workflow
                }
            }
            needsCacheLoad = false
        }
        // With updateFromNet false, the in-memory map counts as loaded even if the cache was
        // empty.
        if (!updateFromNet) {
            Log.w(TAG,"just load it from ram")
            initializing = false
            loadSuccess = true
            return
        }
        ApiClientBuilder(baseURL, true, needsVerify)
                .getAKAPI()
                .getNewWorkflowData(localMd5)
                .map {
                    // There are three outcomes. Changed data with returnCode 0 rebuilds the map
                    // and the cache. Unchanged data with returnCode 0 keeps the map and marks
                    // success. A nonzero code leaves loadSuccess false, so a later
                    // initWorkflowData call can load again.
                    if (!it.isSame && it.returnCode == 0) {
                        workflowMap.clear()

                        // If the reply carries no md5, localMd5 keeps its previous value.
                        it.resultMd5?.let { md5 ->
                            localMd5 = md5
                        }




                        // Stores the raw jsonData, which the cache branch later parses as
                        // WorkflowData.
                        AppConfigManager.getInstance().updateSimpleData("355c8e76849fcbd9", it.jsonData)
                        it.workflowList?.forEach { workflow ->
                            val id = workflow.id!!
                            workflowMap[id] = workflow
                        }

                        loadSuccess = true

                    } else if (it.returnCode == 0) {

                        loadSuccess = true

                    }
                    it
                }
                .subscribe(
                        { initializing = false; onWorkflowDataLoaded(it) },
                        { initializing = false; it.printStackTrace() }
                )


    }

    //仅仅初始化一次数据
    fun initWorkflowData(context: Context) {
        // After a failed load, both flags are false, so a new call loads again. While a load is
        // running or after one has succeeded, the call only logs.
        if (!loadSuccess&&!initializing) {
            initializing = true
            // The try block catches only exceptions thrown while the request is being built.
            // Errors from the request itself reach the subscribe error handler instead.
            try {
                loadWorkflowData(context, true)
            }catch (e:Exception){
                Log.e(TAG,"loadWorkflowData exception")
                AkeyChatUtils.logException(e)
            }

        } else {
            Log.w(TAG,"init success,or initializing do not init it $initializing")
        }
    }


    /**
     * Returns the request without subscribing, so the caller chooses the threads and handles the
     * result. The map keys are the parameter names the server expects.
     */
    fun createWorkflow(workflowId: String, data: String, approvalType: String): Observable<WorkflowCreateResult> {
        val baseURL = AppConfigManager.getInstance().baseURL
        val needsVerify = AkeyChatUtils.isNeedVerifyCertificate(baseURL)
        val b = ApiClientBuilder(baseURL, true, needsVerify)
        val api = b.getAKAPI()
        val map = HashMap<String, String>()
        map["workflowdefineid"] = workflowId
        map["data"] = data
        map["approvetype"] = approvalType
        return api.createWorkflowData(map)
    }


    @SuppressLint("CheckResult")
    fun doOperateForApproval(id: String, operate: String,iBaseActivity: IBaseActivity,isForApprovalOneKey:Boolean) {
        // The progress dialog shown here is dismissed in both onApprovalOperated and
        // onApprovalError, so it closes whatever the outcome.
        iBaseActivity.showPGDialog(R.string.waiting)
        val baseURL = AppConfigManager.getInstance().baseURL
        val needsVerify = AkeyChatUtils.isNeedVerifyCertificate(baseURL)
        val b = ApiClientBuilder(baseURL, true, needsVerify)
        val api = b.getAKAPI()
        val map = HashMap<String, String>()
        map["workflowid"] = id
        map["operate"] = operate
        api.operateForStepByStep(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {onApprovalOperated(iBaseActivity,id,isForApprovalOneKey,it)},
                        {onApprovalError(iBaseActivity,it)}
                )

    }
    /**
     * On returnCode 0 it broadcasts the workflow id and finishes the activity only for one-key
     * approval. On any other code it shows the server's description instead.
     */
    private  fun onApprovalOperated(context:IBaseActivity,id:String,isForApprovalOneKey:Boolean,it:BaseResponse){
        context.dismissPGDialog()
        if (it.returnCode == 0) {
            EventBusHelper.sendEvent(RefreshApprovalStatus(id))
            if (isForApprovalOneKey){
                context.activity.finish()
            }
        }else {
            context.showToast(it.description)
        }
    }
    /**
     * Shows the throwable's message, which may be null.
     */
    private fun onApprovalError(context:IBaseActivity,error:Throwable){
        context.dismissPGDialog()
        context.showToast(error.message)
    }

    private object Holder {
        val INSTANCE = WorkflowManager()
    }


    companion object {
        private const val TAG = "WorkflowManager"
        /**
         * The synchronized lazy returns the single Holder instance, so every caller shares the
         * same map and flags.
         */
        val instance: WorkflowManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Holder.INSTANCE
        }
    }


}
