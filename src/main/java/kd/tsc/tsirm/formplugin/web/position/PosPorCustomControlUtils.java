/*
 * Fills a custom form control with a task list for one of five fixed section keys. Constructing an
 * instance registers one handler per key in a static map that every instance shares, and init then
 * looks up the handler by section title and runs it. Each handler calls setTaskList with a query
 * field and a built-in JSON array. setTaskList asks the position label service for live labels and
 * falls back to that array if the call fails. The result reaches the control as a single-entry
 * map.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.position.service.PositionLabelServiceHelper;

public class PosPorCustomControlUtils {
    /**
     * Each construction puts the same five keys again, replacing the earlier lambdas, so init
     * finds nothing until at least one instance has been created.
     */
    public PosPorCustomControlUtils() {
        // Both school keys pass an empty query field and a flat string array as their fallback.
        // The later keys pass the deepest level of their nested default objects, for example
        // third_class for major and fourth_class for industry.
        CUSTOM_CONTROL_INIT_MAP.put("school_title", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "", "[\n        \"示例甲网络有限公司\",\n        \"示例乙网络\",\n        \"示例丙网络有限公司\",\n        \"示例丁网络有限公司\",\n        \"示例戊信息有限公司\",\n        \"示例己信息有限公司\",\n        \"示例庚网络有限公司\",\n        \"示例辛网络有限公司\",\n        \"示例壬网络有限公司\",\n        \"示例癸传媒有限公司\",\n        \"示例子网络有限公司\"\n    ]");
        });

        CUSTOM_CONTROL_INIT_MAP.put("school_type", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "", "[\n        \"示例甲网络有限公司\",\n        \"示例乙网络\",\n        \"示例丙网络有限公司\",\n        \"示例丁网络有限公司\",\n        \"示例戊信息有限公司\",\n        \"示例己信息有限公司\",\n        \"示例庚网络有限公司\",\n        \"示例辛网络有限公司\",\n        \"示例壬网络有限公司\",\n        \"示例癸传媒有限公司\",\n        \"示例子网络有限公司\"\n    ]");
        });

        CUSTOM_CONTROL_INIT_MAP.put("work_address", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "second_class", "[\n        {\n            \"first_class\": \"人工智能\",\n            \"second_class\": \"自然语言处理（NLP）\"\n        }\n    ]");
        });

        CUSTOM_CONTROL_INIT_MAP.put("major", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "third_class", "[{\n" +
                    "\t\t\"first_class\": \"互联网+技术\",\n" +
                    "\t\t\"second_class\": \"人工智能\",\n" +
                    "\t\t\"third_class\": \"自然语言处理（NLP）\"\n" +
                    "\t}, {\n" +
                    "\t\t\"first_class\": \"互联网+技术\",\n" +
                    "\t\t\"second_class\": \"人工智能\",\n" +
                    "\t\t\"third_class\": \"f暗示法大使馆的沙发发生理（NLP）\"\n" +
                    "\t},\n" +
                    "\t{\n" +
                    "\t\t\"first_class\": \"互联网+技术\",\n" +
                    "\t\t\"second_class\": \"规划法\",\n" +
                    "\t\t\"third_class\": \"欢聚一堂1\"\n" +
                    "\t}, {\n" +
                    "\t\t\"first_class\": \"互联网+技术\",\n" +
                    "\t\t\"second_class\": \"规划法\",\n" +
                    "\t\t\"third_class\": \"ad飞洒发给（NL\"\n" +
                    "\t}, {\n" +
                    "\t\t\"first_class\": \"技术\",\n" +
                    "\t\t\"second_class\": \"人能\",\n" +
                    "\t\t\"third_class\": \"自然\"\n" +
                    "\t}, {\n" +
                    "\t\t\"first_class\": \"技术\",\n" +
                    "\t\t\"second_class\": \"人能\",\n" +
                    "\t\t\"third_class\": \"言处（NLP）\"\n" +
                    "\t}, {\n" +
                    "\t\t\"first_class\": \"技术\",\n" +
                    "\t\t\"second_class\": \"能\",\n" +
                    "\t\t\"third_class\": \"自然LP）\"\n" +
                    "\t}\n" +
                    "]");
        });

        CUSTOM_CONTROL_INIT_MAP.put("industry", (customControl, secTitle) -> {
            setTaskList(customControl, secTitle, "fourth_class", "[\n        {\n            \"first_class\": \"互联网+技术\",\n            \"second_class\": \"人工智能\",\n            \"third_class\": \"人工智能\",\n            \"fourth_class\": \"自然语言处理（NLP）\"\n        }\n    ]");
        });
    }

    private static final Log logger = LogFactory.getLog(PosPorCustomControlUtils.class);
    // 定制的自定义控件对应的初始化方法
    private static final Map<String, BiConsumer<CustomControl, String>> CUSTOM_CONTROL_INIT_MAP = new HashMap<>(
            16);

    /**
     * A null or unregistered section title finds no handler, so the method returns without calling
     * setData and the control keeps whatever data it had.
     */
    public void init(CustomControl customcontrol, String secTitle) {
        BiConsumer<CustomControl, String> biConsumer = CUSTOM_CONTROL_INIT_MAP.get(secTitle);
        if (null == biConsumer) {
            return;
        }
        biConsumer.accept(customcontrol, secTitle);
    }

    private void setTaskList(CustomControl customcontrol, String secTitle, String queryField, String taskList) {
        // Only one entry is ever added, so the map is sized for one.
        Map<String, String> data = Maps.newHashMapWithExpectedSize(1);
        try {
            // 通过标签接口查询数据，查询失败时使用默认数据
            JSONArray jsonArray = PositionLabelServiceHelper.getInstance().getLabelByPCode(secTitle, "",
                    queryField, null, null, null);
            // If the service returns null, toJSONString throws, and the catch below keeps the
            // caller's default list, just as for a service failure.
            taskList = jsonArray.toJSONString();
        } catch (Exception ex) {
            // Only the exception message is logged, not the stack trace, and at this point
            // taskList still holds the default passed in by the handler.
            logger.error("PosPorCustomControlUtils.setTaskList.getLabelByPCode.secTitle:{} exception:{}", secTitle, ex.getMessage());
        }
        // The control receives the JSON under the key setTaskList, whether it came from the
        // service or from the fallback.
        data.put("setTaskList", taskList);
        customcontrol.setData(data);
    }
}
