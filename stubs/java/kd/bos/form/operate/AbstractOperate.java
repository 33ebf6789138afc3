// Stand-in for the platform's base of operations: the operation key, as the operation events' source gives it.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    public abstract String getOperateKey();
}
