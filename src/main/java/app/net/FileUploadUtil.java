/*
 * Builds OkHttp request bodies and multipart parts for file uploads. A single file becomes one
 * "file" part wrapped in a ProgressFileRequestBody. A chunked upload turns the chunk ids and chunk
 * size from a GetSeaweedfsUploadTokenResponse into one ChunkFileRequestBody part per chunk,
 * followed by a JSON part describing all chunks. The class also supplies a text/plain body for
 * plain parameters and a Gson converter factory built from GsonUtil.akGson().
 */
package app.net;

import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.GsonConverterFactory;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploadUtil {
    private static String tag = "RetrofitUtil";

    /**
     * Returns null for a null file instead of throwing, unlike generateFileRequestBody. The part's
     * form name is always "file" and its filename is the file's own name.
     */
    public static MultipartBody.Part filesToMultipartBodies(File file, ProgressCallback ob) {
        if (file == null) {
            Log.w(tag, "files is empty");
            return null;
        }
        RequestBody fileRequestBody = generateFileRequestBody(file, ob, MediaType.parse("multipart/form-data"));
        MultipartBody.Part descriptionPart = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        return descriptionPart;
    }

    /**
     * 创建ProgressFileRequestBody对象
     *
     * @param file 文件
     * @return ProgressFileRequestBody
     */
    public static RequestBody generateFileRequestBody(File file, final ProgressCallback ob, MediaType mediaType) {
        // A null file fails here before any body is built.
        if (file == null) throw new RuntimeException("check your code-OF");
        RequestBody fileRequestBody = RequestBody.create(mediaType, file);
        // The plain file body is wrapped together with the callback, the media type, the file and
        // its byte length, which is read once at this point.
        return new ProgressFileRequestBody<>(fileRequestBody, ob, file.length(), mediaType, file);
    }

    /**
     * 创建图片请求体
     */
    public static RequestBody generateImageFileRequestBody(File file, final ProgressCallback ob) {
        return generateFileRequestBody(file, ob, MediaType.parse("image/*"));
    }

    public static RequestBody generatePostParamsRequestBody(String postParam) {
        if (postParam == null) throw new RuntimeException("check your code-OF");
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("text/plain"), postParam);
        return fileRequestBody;
    }

    public static GsonConverterFactory getAKGsonConvertFactory() {
        return GsonConverterFactory.create(GsonUtil.akGson());
    }

    /**
     * The number of parts comes from the length of the token response's chunk id list, not from
     * the file size. That list and chunksize must therefore match the file length for the offsets
     * to cover it exactly.
     */
    public static List<MultipartBody.Part> splitFileToMultipartBodies(Akeychat.GetSeaweedfsUploadTokenResponse respMessage, File file, ProgressCallback ob, boolean isBig) {
        if (file == null) {
            Log.w(tag, "files is empty");
            return null;
        }
        List<MultipartBody.Part> partList = new ArrayList<>();
        long partCount = respMessage.getChunkfidListCount();
        long partSize = respMessage.getChunksize();
        JSONArray data = new JSONArray((int)partCount);
        long totalLen = file.length();
        // Size of the final chunk: the remainder, or a full chunk when the length divides evenly.
        // Example: a 10-byte file in 4-byte chunks with 3 ids gives offsets 0, 4, 8 and sizes 4,
        // 4, 2; an 8-byte file with 2 ids gives sizes 4, 4.
        long lastLength = totalLen % partSize == 0?partSize:totalLen % partSize;
        long offset = 0;
        boolean last = false;
        long currentLen = partSize;
        for(int i = 0;i<partCount;i++){
            // Computed in long because partSize is long, so large offsets do not overflow int.
            offset = i*partSize;
            if(i==partCount-1) {
                last = true;
                currentLen = lastLength;
            }
            ChunkFileRequestBody chunkFileRequestBody = new ChunkFileRequestBody(file,offset,currentLen,last,"application/octet-stream",ob);
            MultipartBody.Part descriptionPart = MultipartBody.Part.createFormData("file", file.getName(), chunkFileRequestBody);
            partList.add(descriptionPart);
            JSONObject jsonObject = new JSONObject();
            // Each metadata entry pairs the i-th chunk id with the same offset and size given to
            // that chunk's body, so entry order matches part order.
            jsonObject.put("fid",respMessage.getChunkfidList(i));
            jsonObject.put("offset",offset);
            jsonObject.put("size",currentLen);
            data.add(jsonObject);
        }
        // 最后追加一段描述所有分块的元数据
        JSONObject jo = new JSONObject();
        jo.put("chunks",data);
        // isBig only chooses the mime recorded in the metadata; the chunk bodies are always sent
        // as application/octet-stream.
        jo.put("mime",isBig?"application/octet-stream" : "application/json");
        jo.put("name",file.getName());
        jo.put("size",totalLen);
        // The metadata is added as the last part, also named "file", after all chunk parts.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("application/json"), jo.toJSONString());
        MultipartBody.Part descriptionPart2 = MultipartBody.Part.createFormData("file", file.getName(), fileRequestBody);
        partList.add(descriptionPart2);
        return partList;
    }
}
