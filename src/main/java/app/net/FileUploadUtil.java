package app.net;

import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lf.a_2;

import ve.k_2;
import ve.l_2;
import ve.m_2;

public class FileUploadUtil {
    private static String tag = "RetrofitUtil";

    /**
     * Wraps one file as a single form part named "file" with progress reporting. Returns null for
     * a null file.
     */
    public static l_2.b_2 filesToMultipartBodies(File file, ProgressCallback ob) {
        if (file == null) {
            Log.w(tag, "files is empty");
            return null;
        }
        m_2 fileRequestBody = generateFileRequestBody(file, ob, k_2.parse("multipart/form-data"));
        l_2.b_2 descriptionPart = l_2.b_2.createFormData("file", file.getName(), fileRequestBody);
        return descriptionPart;
    }

    /**
     * 创建ProgressFileRequestBody对象
     *
     * @param file 文件
     * @return ProgressFileRequestBody
     */
    public static m_2 generateFileRequestBody(File file, final ProgressCallback ob, k_2 mediaType) {
        // Unlike the multipart helpers, a null file throws here instead of returning null.
        if (file == null) throw new RuntimeException("check your code-OF");
        m_2 fileRequestBody = m_2.create(mediaType, file);
        return new ProgressFileRequestBody<>(fileRequestBody, ob, file.length(), mediaType, file);
    }

    /**
     * 创建图片请求体
     */
    public static m_2 generateImageFileRequestBody(File file, final ProgressCallback ob) {
        return generateFileRequestBody(file, ob, k_2.parse("image/*"));
    }

    public static m_2 generatePostParamsRequestBody(String postParam) {
        if (postParam == null) throw new RuntimeException("check your code-OF");
        m_2 fileRequestBody = m_2.create(k_2.parse("text/plain"), postParam);
        return fileRequestBody;
    }

    public static a_2 getAKGsonConvertFactory() {
        return a_2.create(GsonUtil.akGson());
    }

    /**
     * Builds one form part per chunk fid the server issued, then a final JSON part listing each
     * chunk's fid, offset and size. Assumes the fid count matches the number of chunks the file
     * needs.
     */
    public static List<l_2.b_2> splitFileToMultipartBodies(Akeychat.GetSeaweedfsUploadTokenResponse respMessage, File file, ProgressCallback ob, boolean isBig) {
        if (file == null) {
            Log.w(tag, "files is empty");
            return null;
        }
        List<l_2.b_2> partList = new ArrayList<>();
        long partCount = respMessage.getChunkfidListCount();
        long partSize = respMessage.getChunksize();
        JSONArray data = new JSONArray((int)partCount);
        long totalLen = file.length();
        // The last chunk takes the remainder. For example, 10000 bytes in 4096-byte chunks gives
        // offsets 0, 4096 and 8192, with a last size of 1808. An exact multiple keeps a full-size
        // last chunk.
        long lastLength = totalLen % partSize == 0?partSize:totalLen % partSize;
        long offset = 0;
        boolean last = false;
        long currentLen = partSize;
        for(int i = 0;i<partCount;i++){
            // i is an int and partSize a long, so the product is computed in long and large
            // offsets do not wrap.
            offset = i*partSize;
            if(i==partCount-1) {
                last = true;
                currentLen = lastLength;
            }
            ChunkFileRequestBody chunkFileRequestBody = new ChunkFileRequestBody(file,offset,currentLen,last,"application/octet-stream",ob);
            l_2.b_2 descriptionPart = l_2.b_2.createFormData("file", file.getName(), chunkFileRequestBody);
            partList.add(descriptionPart);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fid",respMessage.getChunkfidList(i));
            jsonObject.put("offset",offset);
            jsonObject.put("size",currentLen);
            data.add(jsonObject);
        }
        // 最后追加一段描述所有分块的元数据
        JSONObject jo = new JSONObject();
        jo.put("chunks",data);
        // isBig only changes the mime written into the metadata, not how the file is split.
        jo.put("mime",isBig?"application/octet-stream" : "application/json");
        jo.put("name",file.getName());
        jo.put("size",totalLen);
        m_2 fileRequestBody = m_2.create(k_2.parse("application/json"), jo.toJSONString());
        l_2.b_2 descriptionPart2 = l_2.b_2.createFormData("file", file.getName(), fileRequestBody);
        partList.add(descriptionPart2);
        return partList;
    }
}
