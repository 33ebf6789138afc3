// Stand-in for the base-data application's question types: a question's type code (questiontype) to its handler.
package kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question;

import java.util.Map;

public class QuestionContext {

    private static final Map<String, IQuestionHandlerStrategy> STRATEGIES = Map.of(
            "A", () -> "singleChoice",
            "B", () -> "simpleAnswer");

    public static Map<String, IQuestionHandlerStrategy> getStrategyMap() {
        return STRATEGIES;
    }
}
