// Stand-in for the HR base platform's dynamic form plugin base: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
