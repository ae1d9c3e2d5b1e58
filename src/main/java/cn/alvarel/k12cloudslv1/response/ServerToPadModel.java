package cn.alvarel.k12cloudslv1.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Holds an incoming message: a cmd string, ONumber, SNumber and a list of typed answers. The class
 * has only getters, so it is filled solely by Gson or by Java serialization.
 */
public class ServerToPadModel implements Serializable {
    @Expose private List<AnswersEntity> answers;
    @Expose private String cmd;
    /**
     * Under Gson's default naming the JSON keys are ONumber and SNumber exactly, capitals
     * included.
     */
    @Expose private String ONumber;
    @Expose private String SNumber;

    public List<AnswersEntity> getAnswers() {
        return answers;
    }

    public String getCmd() {
        return cmd;
    }

    public String getONumber() {
        return ONumber;
    }

    public String getSNumber() {
        return SNumber;
    }

    /**
     * Each answer's type and text are kept as raw strings.
     */
    public static class AnswersEntity implements Serializable {
        @Expose private String type;
        @Expose private String answer;

        public String getType() {
            return type;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
