/*
 * Form plugin with no behaviour beyond its HR base class.
 */
package kd.tsc.tsirm.formplugin.web.advertising;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class ConfirmPosNumberPlugin extends HRDynamicFormBasePlugin {

}
