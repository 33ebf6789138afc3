// Stand-in for the platform's message of an operation about one record (an error or a validation's).
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
