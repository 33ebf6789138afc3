/*
 * Reads and writes values in a form view's page cache, which stores only strings, through the
 * shared INSTANCE. Integers and longs are stored as decimal text and read back with -1 when the
 * key is missing. Maps are stored as Jackson JSON, and lists of long ids are stored through
 * HRJSONUtils. The add and get1 methods together keep a growing list of ids under one key: add
 * reads the list, appends to it and writes it back, and get1 reads it.
 */
package kd.tsc.tsirm.formplugin.web.intv.arrangeintv;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 单据缓存
 */
public class PageCacheUtil {

    public static final Log log = LogFactory.getLog(PageCacheUtil.class);

    public static final PageCacheUtil INSTANCE = new PageCacheUtil();

    public int getIntValue(String cacheKey, IFormView view) {
        String strCache = view.getPageCache().get(cacheKey);
        // A missing key yields -1, while a value that is not numeric text throws
        // NumberFormatException.
        String intCache = Optional.ofNullable(strCache).orElse("-1");
        return Integer.parseInt(intCache);
    }

    public long getLongValue(String cacheKey, IFormView view) {
        String strCache = view.getPageCache().get(cacheKey);
        String intCache = Optional.ofNullable(strCache).orElse("-1");
        return Long.parseLong(intCache);
    }

    public void setIntValue(String cacheKey, int value, IFormView view) {
        view.getPageCache().put(cacheKey, String.valueOf(value));
    }

    public Map<String, Object> get(IFormView view, String key) throws KDException {
        try {
            // Any exception from reading or parsing the cached text is rethrown as KDException
            // carrying the original message.
            return json2map(view.getPageCache().get(key));

        } catch (Exception e) {
            ErrorCode errorCode = new ErrorCode("int parse json", e.getMessage());
            throw new KDException(errorCode);
        }
    }

    public void put(IFormView view, String key, Object value) throws JsonProcessingException {
        view.getPageCache().put(key, PageCacheUtil.obj2json(value));
    }

    /**
     * The list under key is read, extended and written back. An empty or missing value starts a
     * new list, so adding 11 and then 12 leaves a JSON list holding 11 and 12. Duplicates are not
     * filtered, and on an IOException the error is logged and the cache is left unchanged.
     */
    public void add(IFormView view, String key, long value) {
        String ids = view.getPageCache().get(key);
        List<Long> delIds;
        try {
            if (HRStringUtils.isNotEmpty(ids)) {
                delIds = HRJSONUtils.cast(ids, List.class, Long.class);
            } else {
                delIds = Lists.newArrayListWithCapacity(10);
            }
            delIds.add(value);
            view.getPageCache().put(key, HRJSONUtils.toString(delIds));
        } catch (IOException e) {
            log.info("", e);
        }
    }

    public List<Long> get1(IFormView view, String key) {
        String ids = view.getPageCache().get(key);
        if (HRStringUtils.isEmpty(ids)) {
            // The empty list returned here is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        List<Long> delIds = null;
        try {
            delIds = HRJSONUtils.cast(ids, List.class, Long.class);
        } catch (IOException e) {
            // On a parse error the error is logged and null is returned.
            log.info("get del ids error", e);
        }
        return delIds;
    }


    /**
     * Shared by obj2json for every serialisation; json2map creates its own mapper on each call.
     */
    private final static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * json序列化
     */
    public static String obj2json(Object obj) throws JsonProcessingException {
        return OBJECT_MAPPER.writeValueAsString(obj);
    }

    /**
     * json反序列化为map
     *
     * @throws KDException 解析失败时抛出
     */
    public static Map<String, Object> json2map(String jsonString) throws KDException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            return mapper.readValue(jsonString, Map.class);
        } catch (JsonProcessingException e) {
            ErrorCode errorCode = new ErrorCode("int parse json", e.getMessage());
            throw new KDException(errorCode);
        }
    }

}
