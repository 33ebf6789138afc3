// Stand-in for the HR base platform's core data list plugin base: the platform's base, nothing more here.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseList extends HRDataBaseList {
}
