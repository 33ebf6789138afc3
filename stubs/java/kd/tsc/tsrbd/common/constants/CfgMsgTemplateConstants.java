// Stand-in for the base-data application's message-template constants: the form that picks a template and sends the message.
package kd.tsc.tsrbd.common.constants;

public interface CfgMsgTemplateConstants {

    String MSG_TEMPLATE_INTEGRATE = "tsrbd_msgtplintegrate";
}
