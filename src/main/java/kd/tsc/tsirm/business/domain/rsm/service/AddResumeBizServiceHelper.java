/*
 * Turns a stored resume file into a ResumeInfo of label-to-text fields, and then into unsaved
 * resume and experience records. readText yields the file's text or null. parse maps that text
 * either from top-level JSON keys or from labelled lines plus the first phone and email found,
 * using status 200 for a usable result and 500 with a message otherwise. generateResumeInfo and
 * loadExpEntity look fields up through first, trying the Chinese label before the English key.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.entity.ResumeInfo;

/**
 * 简历文件解析：读取存放的简历文件（.txt、.json，.docx 取其正文），按“标签：值”行与手机、邮箱识别出姓名、联系方式、
 * 出生日期、学历与经历；读不了的文件（不存在、pdf 等）为 500。
 */
public class AddResumeBizServiceHelper {

    /**
     * The single shared instance keeps no state between calls.
     */
    private static final AddResumeBizServiceHelper INSTANCE = new AddResumeBizServiceHelper();

    /**
     * Matches an 11-digit number that starts with 1 and is not part of a longer digit run, e.g.
     * 13800000000 in "Tel 13800000000" but nothing inside 0138000000001.
     */
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    /**
     * A local part of word characters, dots, plus signs or hyphens, then a domain with at least
     * one dot.
     */
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    private static final String SAMPLE_RESUME = "rsm/resume.json";

    /**
     * A label of 1 to 12 characters without colons, then an ASCII or full-width colon, e.g.
     * "专业：计算机" gives label 专业 and value 计算机.
     */
    private static final Pattern LABELLED = Pattern.compile("^\\s*([^:：]{1,12})[:：]\\s*(.*?)\\s*$");

    public static AddResumeBizServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 读取简历文件并解析。
     */
    public ResumeInfo getInputStreamByResumeUrl(String url) {
        // The url is treated as a local file path, and its last name segment becomes the file
        // name.
        Path path = Paths.get(url);
        return parse(url, path.getFileName().toString(), readText(path));
    }

    private ResumeInfo parse(String url, String fileName, String text) {
        ResumeInfo info = new ResumeInfo();
        info.setUrl(url);
        info.setFileName(fileName);
        // Text that could not be read short-circuits to status 500 with the unsupported-or-missing
        // message.
        if (text == null) {
            info.setResultStatus(500);
            info.setResult(ResManager.loadKDString("简历格式不支持或文件不存在", "AddResumeBizServiceHelper_0", "tsc-tsirm-business"));
            return info;
        }
        // The JSON branch is chosen by the url's extension, ignoring case.
        if (url.toLowerCase().endsWith(".json")) {
            JSONObject json;
            try {
                json = JSON.parseObject(text);
            } catch (RuntimeException e) {
                json = null;
            }
            // Malformed JSON or a JSON null is reported like an unreadable file, by recursing with
            // null text.
            if (json == null) {
                return parse(url, fileName, null);
            }
            // Only top-level keys become fields; nested values are stored in their string form.
            json.forEach((k, v) -> info.getFields().put(k, String.valueOf(v)));
        } else {
            // Each line is matched on its own, and a later line with the same label overwrites an
            // earlier one.
            for (String line : text.split("\\R")) {
                Matcher m = LABELLED.matcher(line);
                if (m.matches()) {
                    info.getFields().put(m.group(1).trim(), m.group(2));
                }
            }
            Matcher phone = PHONE.matcher(text);
            if (phone.find()) {
                // The first phone anywhere in the text fills 手机 only when no labelled 手机 line
                // exists; 邮箱 below works the same way.
                info.getFields().putIfAbsent("手机", phone.group());
            }
            Matcher email = EMAIL.matcher(text);
            if (email.find()) {
                info.getFields().putIfAbsent("邮箱", email.group());
            }
        }
        info.setResultStatus(200);
        info.setResult(ResManager.loadKDString("解析成功", "AddResumeBizServiceHelper_1", "tsc-tsirm-business"));
        return info;
    }

    /**
     * 本地的示例 json 简历：设置 resume.local 指向的文件，未设置时为随程序发布的示例（资源 rsm/resume.json）。
     */
    public ResumeInfo getLocalJsonResume() {
        // When the system property is set, it is read as a file path like any uploaded resume.
        String local = System.getProperty("resume.local");
        if (local != null) {
            return getInputStreamByResumeUrl(local);
        }
        try (InputStream in = AddResumeBizServiceHelper.class.getClassLoader().getResourceAsStream(SAMPLE_RESUME)) {
            // The bundled sample is read as UTF-8 and parsed under its resource path, which ends
            // in .json, so the JSON branch applies.
            return parse(SAMPLE_RESUME, "resume.json", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return parse(SAMPLE_RESUME, "resume.json", null);
        }
    }

    /**
     * 由解析结果生成应聘简历（未保存；新 id，手机、邮箱未识别时为空文本）。
     */
    public DynamicObject generateResumeInfo(ResumeInfo info) {
        DynamicObject rsm = new HRBaseServiceHelper("tsirm_srrsm").generateEmptyDynamicObject();
        Map<String, String> f = info.getFields();
        rsm.set("id", ID.genLongId());
        // The file url is kept only when the parse succeeded.
        rsm.set("resumestoadd", info.getResultStatus() == 200 ? info.getUrl() : "");
        rsm.set("fullname", first(f, "姓名", "fullname"));
        rsm.set("phone", first(f, "手机", "电话", "phone"));
        rsm.set("email", first(f, "邮箱", "email"));
        String birthday = first(f, "出生日期", "birthday");
        if (!birthday.isEmpty()) {
            try {
                // Only yyyy-MM-dd dates are accepted, e.g. 1990-05-01, and age is set only when
                // that parse succeeds.
                rsm.set("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
                rsm.set("age", ResumeAnalysisHelper.calculateAge((java.util.Date) rsm.get("birthday")));
            } catch (ParseException e) {
                rsm.set("birthday", null);
            }
        }
        rsm.set("highestspecialty", first(f, "专业", "specialty"));
        rsm.set("recentcompany", first(f, "公司", "company"));
        rsm.set("recentposition", first(f, "职位", "position"));
        return rsm;
    }

    /**
     * 由解析结果生成教育、工作经历分录（“教育经历：学校,专业,开始,结束”，“工作经历：公司,职位,开始,结束”）。
     */
    public void loadExpEntity(ResumeInfo info, AppResumeBo resumeBo) {
        String edu = first(info.getFields(), "教育经历", "eduexp");
        if (!edu.isEmpty()) {
            // Parts are split on ASCII or full-width commas, e.g. "School,Math,2010-09,2014-06"
            // gives the school, the major and two yyyy-MM dates.
            String[] p = edu.split("[,，]");
            DynamicObject row = new HRBaseServiceHelper("tsirm_srrsmeduexp").generateEmptyDynamicObject();
            row.set("id", ID.genLongId());
            row.set("othschname", p[0].trim());
            // Missing parts leave the text empty and the dates unset.
            row.set("major", p.length > 1 ? p[1].trim() : "");
            setDate(row, "startdate", p, 2);
            setDate(row, "endingdate", p, 3);
            // Each kind yields at most one row, which is set as that entity's whole entry list.
            resumeBo.setEntry("tsirm_srrsmeduexp", List.of(row));
        }
        String work = first(info.getFields(), "工作经历", "workexp");
        if (!work.isEmpty()) {
            String[] p = work.split("[,，]");
            DynamicObject row = new HRBaseServiceHelper("tsirm_srrsmworkexp").generateEmptyDynamicObject();
            row.set("id", ID.genLongId());
            row.set("companyname", p[0].trim());
            row.set("positionname", p.length > 1 ? p[1].trim() : "");
            setDate(row, "startdate", p, 2);
            setDate(row, "endingdate", p, 3);
            resumeBo.setEntry("tsirm_srrsmworkexp", List.of(row));
        }
    }

    private static void setDate(DynamicObject row, String field, String[] parts, int index) {
        // An absent part leaves the field untouched, while an unparsable one sets it to null.
        if (parts.length > index) {
            try {
                row.set(field, new SimpleDateFormat("yyyy-MM").parse(parts[index].trim()));
            } catch (ParseException e) {
                row.set(field, null);
            }
        }
    }

    private static String first(Map<String, String> fields, String... labels) {
        for (String label : labels) {
            // A label that is present with an empty value still wins over the labels after it.
            if (fields.get(label) != null) {
                return fields.get(label);
            }
        }
        return "";
    }

    private static String readText(Path path) {
        String name = path.getFileName().toString().toLowerCase();
        try {
            // Directories and missing paths give null, which the caller reports as unsupported.
            if (!Files.isRegularFile(path)) {
                return null;
            }
            // Extension checks ignore case because name was lowercased.
            if (name.endsWith(".txt") || name.endsWith(".json")) {
                return Files.readString(path, StandardCharsets.UTF_8);
            }
            if (name.endsWith(".docx")) {
                try (ZipFile zip = new ZipFile(path.toFile())) {
                    ZipEntry doc = zip.getEntry("word/document.xml");
                    // A zip without word/document.xml is not read as a docx.
                    if (doc == null) {
                        return null;
                    }
                    try (InputStream in = zip.getInputStream(doc)) {
                        String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        // Paragraph ends become newlines before all tags are stripped, so each
                        // paragraph becomes one line for the labelled-line matcher; XML entities
                        // stay as written.
                        return xml.replaceAll("</w:p>", "\n").replaceAll("<[^>]+>", "");
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }
        // Any other extension, such as pdf, gives null.
        return null;
    }
}
