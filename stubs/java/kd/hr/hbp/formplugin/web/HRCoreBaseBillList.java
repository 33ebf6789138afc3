// Stand-in for the HR base platform's core bill list plugin base: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}
