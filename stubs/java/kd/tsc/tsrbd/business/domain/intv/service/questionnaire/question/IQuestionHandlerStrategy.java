// Stand-in for the base-data application's handler of a question type: the type's name on the evaluation page.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

public interface IQuestionHandlerStrategy {

    String getQuestionTypeName();
}
