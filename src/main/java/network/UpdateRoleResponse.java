package network;

import com.google.gson.annotations.SerializedName;

import ak.im.module.UpdateBean;

/**
 * Reply of the upgrade-strategy query (AKAPI.getUpdateRole): return_code, description and the
 * strategy for this app version.
 */
public class UpdateRoleResponse extends BaseResponse {

    @SerializedName("update")
    private UpdateBean updateBean;

    public UpdateBean getUpdateBean() {
        return updateBean;
    }

    public void setUpdateBean(UpdateBean updateBean) {
        this.updateBean = updateBean;
    }
}
