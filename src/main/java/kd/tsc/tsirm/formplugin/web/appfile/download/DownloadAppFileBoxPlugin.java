/*
 * Drives the dialog for downloading or printing application information, opened from a parent form
 * that passes an operationKey custom parameter. preOpenForm picks the caption from that key.
 * afterBindData disables checkboxes based on the key and on whether the parent's applicant resume
 * has an original resume URL. propertyChanged keeps the select-all box in step with the usable
 * options. A click on the confirm button, or a Yes answer to a message box carrying that button's
 * callback id, calls downloadOrPrint, which either previews the downloaded original resume as a
 * PDF or runs the parent's printpreview operation, then closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.appfile.download;

import com.google.common.collect.Maps;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.print.NotePrintService;
import kd.bos.url.UrlService;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 下载应聘信息
 */
public class DownloadAppFileBoxPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(DownloadAppFileBoxPlugin.class);

    /**
     * 确定按钮-keyField
     */
    private static final String BUTTON_ENSURE = "button_ensure";

    /**
     * 控件标识与函数接口映射
     */
    private static final EnumMap<Control, Function<DownloadAppFileBoxPlugin, File>> FILE_FUNCTIONS = new EnumMap<>(Control.class);

    static {
        // Only the original-resume option is mapped, so getSelectedFiles ignores the web-resume
        // option and returns at most one file.
        FILE_FUNCTIONS.put(Control.CHECKBOX_ORIGINAL, DownloadAppFileBoxPlugin::getOriginalFile);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        // An unknown or missing key leaves the caption the form already has.
        String operationKey = (String) args.getFormShowParameter().getCustomParam("operationKey");
        if (this.isDownload(operationKey)) {
            args.getFormShowParameter()
                    .setCaption(ResManager.loadKDString("下载应聘信息", "DownloadAppFileBoxPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
        } else if ("printappfile".equals(operationKey)) {
            args.getFormShowParameter()
                    .setCaption(ResManager.loadKDString("打印应聘信息", "DownloadAppFileBoxPlugin_1", "tsc-tsirm-formplugin", new Object[0]));
        } else if ("printfile".equals(operationKey)) {
            args.getFormShowParameter()
                    .setCaption(ResManager.loadKDString("下载/打印", "DownloadAppFileBoxPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        String operationKey = (String) getView().getFormShowParameter().getCustomParam("operationKey");
        // 控件状态控制
        if (this.isDisabled(operationKey, Control.CHECKBOX_ORIGINAL)) {
            getView().setEnable(false, Control.CHECKBOX_ORIGINAL.KEY);
        }
        if (this.isDisabled(operationKey, Control.CHECKBOX_WEB)) {
            getView().setEnable(false, Control.CHECKBOX_WEB.KEY);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // The writes below happen between beginInit and endInit, so they are written in init mode
        // rather than as fresh user edits; updateView then pushes the new values to the client.
        getModel().beginInit();
        String fieldKey = args.getProperty().getName();
        // Options are the non-select-all controls that exist on the form and whose cached
        // lockControl state is true, so a missing or locked checkbox is neither toggled by
        // select-all nor counted below.
        List<Control> options = Stream.of(Control.values()).filter(this::isOption).collect(Collectors.toList());
        if (Control.CHECKBOX_ALL.KEY.equals(fieldKey)) {
            // 全选
            if ((boolean) args.getChangeSet()[0].getNewValue()) {
                options.forEach(control -> getModel().setValue(control.KEY, true));
            } else {
                options.forEach(control -> getModel().setValue(control.KEY, false));
            }
        } else {
            // 选项
            Optional<Object> result = options.stream()
                    .map(control -> getModel().getValue(control.KEY))
                    .filter(opt -> !(boolean) opt)
                    .findFirst();
            // Select-all ends up checked only when no listed option is false: with original
            // unchecked and web checked the first false value is found and select-all is cleared,
            // while an empty option list finds nothing and sets select-all to true.
            if (result.isPresent()) {
                getModel().setValue(Control.CHECKBOX_ALL.KEY, false);
            } else {
                getModel().setValue(Control.CHECKBOX_ALL.KEY, true);
            }
        }
        getModel().endInit();
        getView().updateView();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Only the confirm button gets a click listener, so click handles that button alone.
        this.addClickListeners(BUTTON_ENSURE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // The selection includes the select-all box when it is checked, so a checked select-all
        // alone passes this test.
        List<Control> options = getSelectedOptions();
        if (CollectionUtils.isEmpty(options)) {
            getView().showTipNotification(ResManager.loadKDString("请选择要下载/打印的数据", "DownloadAppFileBoxPlugin_3", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }

        downloadOrPrint();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // Re-runs the same action when a message box raised with the confirm button's key as
        // callback id is answered Yes.
        if (BUTTON_ENSURE.equals(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            downloadOrPrint();
        }
    }

    private void downloadOrPrint() {
        String operationKey = (String) getView().getFormShowParameter().getCustomParam("operationKey");
        try {
            // Only the two print keys dispatch work; any other key, including the download keys,
            // goes straight to closing the dialog.
            if ("printappfile".equals(operationKey)) {
                this.print();
            } else if ("printfile".equals(operationKey)) {
                this.bosPrint();
            }
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // The IOException is logged and rethrown unchecked, so the close below is not reached
            // and the dialog stays open.
            throw new IllegalStateException(ResManager.loadKDString("IO异常，请联系管理员！", "DownloadAppFileBoxPlugin_4", "tsc-tsirm-formplugin", new Object[0]), e);
        }
        getView().close();
    }

    private void print() throws IOException {
        List<File> files = getSelectedFiles();
        if (CollectionUtils.isEmpty(files)) {
            return;
        }
        // Only the first file is previewed. With the single mapped option that is the downloaded
        // original resume, and a failed or unselected download returns before anything opens.
        File targetFile = files.get(0);

        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, String> reservedSpace = Maps.newHashMap();
        reservedSpace.put("reservedSpace", Boolean.TRUE.toString());
        para.getOpenStyle().setCustParam(reservedSpace);
        // The preview title drops the last four characters of the file name, so resume.pdf becomes
        // resume.
        LocaleString name = new LocaleString(targetFile.getName().substring(0, targetFile.getName().length() - 4));
        // The whole file is read into memory and turned into a preview URL, passed to
        // bos_printpreview as src.
        para.setCustomParam("src", new NotePrintService().createPdfUrl(name, FileUtils.readFileToByteArray(targetFile)));
        getView().getParentView().showForm(para);
        // The preview is shown through the parent view, so the parent's queued actions are sent to
        // the client explicitly.
        getView().sendFormAction(getView().getParentView());

        files.add(targetFile);
        // Removes the temporary download once its bytes are in the preview.
        this.delete(files);
    }

    private void bosPrint() {
        // Runs the parent form's own printpreview operation. A print operation record for the
        // parent record's id is sent only when that operation succeeds.
        OperationResult operationResult = getView().getParentView().invokeOperation("printpreview");
        getView().sendFormAction(getView().getParentView());
        if (operationResult.isSuccess()) {
            List<Long> appFileIdList = Collections.singletonList(getView().getParentView().getModel().getDataEntity().getLong("id"));
            AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), OpDefEnum.TSIRM_PRINT_APPFILE, appFileIdList, null);
        }
    }

    /**
     * 获取所有选项
     *
     * @return 已选择的选项
     */
    private List<Control> getSelectedOptions() {
        // Reads each checkbox from this dialog's data entity in enum order, select-all included.
        return Arrays.stream(Control.values())
                .filter(control -> getModel().getDataEntity().getBoolean(control.KEY))
                .collect(Collectors.toList());
    }

    /**
     * 获取所有文件
     *
     * @return 待处理的文件
     */
    private List<File> getSelectedFiles() {
        List<Control> options = getSelectedOptions();
        return options.stream()
                .filter(obj -> obj != Control.CHECKBOX_ALL)
                // 仅处理有文件获取函数的选项
                .filter(FILE_FUNCTIONS::containsKey)
                .map(obj -> FILE_FUNCTIONS.get(obj).apply(this))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * 获取原始简历下载URL
     */
    private String getOriginalResumeURL() {
        // Follows the parent record's appres reference to its resumestoadd value; isDisabled
        // treats a blank value as no original resume.
        return getView().getParentView().getModel().getDataEntity().getDynamicObject("appres").getString("resumestoadd");
    }

    /**
     * 获取原始简历文件
     *
     * @return File 原始简历文件
     */
    private File getOriginalFile() {
        try {
            File tempDir = FileUtils.getTempDirectory();
            String fileURL = getOriginalResumeURL();
            String fullURL = UrlService.getAttachmentFullUrl(fileURL);
            // The local copy is named after the last path segment of the stored value, so a value
            // ending in /cv/resume.pdf yields resume.pdf in the temp directory. The download
            // itself uses the full attachment URL built from that value.
            File file = new File(tempDir, FilenameUtils.getName(fileURL));
            FileUtils.copyURLToFile(new URL(fullURL), file);

            return file;
        } catch (IOException e) {
            // Returning null lets getSelectedFiles drop the entry, so print sees an empty list and
            // returns without opening a preview.
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 删除文件
     *
     * @param files 待删除的文件
     */
    private void delete(List<File> files) {
        files.forEach(file -> {
            // A failed delete is only logged; it neither stops the loop nor raises.
            if (FileUtils.deleteQuietly(file)) {
                return;
            }
            logger.error("Failed to delete file {}", file.getName());
        });
    }

    /**
     * 是否是下载操作
     *
     * @param operationKey 入口操作key
     * @return boolean
     */
    private boolean isDownload(String operationKey) {
        return "downloadappfile".equals(operationKey) || "downloadfile".equals(operationKey);
    }

    /**
     * 是否是打印操作
     *
     * @param operationKey 入口操作key
     * @return boolean
     */
    private boolean isPrint(String operationKey) {
        return "printappfile".equals(operationKey) || "printfile".equals(operationKey);
    }

    /**
     * 判断控件状态（只读）
     *
     * @param operationKey 入口操作key
     * @param control      控件标识
     * @return boolean
     */
    private boolean isDisabled(String operationKey, Control control) {
        // The original-resume box is disabled when there is no stored URL or for either print key,
        // the web-resume box only for downloadfile, and select-all never by this method.
        switch (control) {
            case CHECKBOX_ORIGINAL:
                return StringUtils.isBlank(getOriginalResumeURL()) || isPrint(operationKey);
            case CHECKBOX_WEB:
                return "downloadfile".equals(operationKey);
            default:
                return false;
        }
    }

    /**
     * 判断选项是否可用
     *
     * @param control 控件标识
     * @return boolean
     */
    private boolean isOption(Control control) {
        return control != Control.CHECKBOX_ALL && getView().getControl(control.KEY) != null && isEnable(control);
    }

    /**
     * 读取页面缓存中控件的lockControl状态
     *
     * @param control 控件标识
     * @return lockControl的值，未缓存时为true
     */
    private boolean isEnable(Control control) {
        // Parses the cached controlMetaState JSON and returns the control's lockControl flag; for
        // example, {'checkbox_web':{'lockControl':false}} gives false for the web option. A
        // missing cache entry, a missing entry for the key, or a missing lockControl field all
        // fall back to true.
        return Optional.ofNullable(getPageCache().get("controlMetaState"))
                .map(obj -> JsonParser.parseString(obj).getAsJsonObject().getAsJsonObject(control.KEY))
                .map(obj -> obj.get("lockControl"))
                .map(JsonElement::getAsBoolean)
                .orElse(Boolean.TRUE);
    }

}
