package com.zenrera.soda.data.model.questions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A startup question (type "SINGLE_SELECT" or "MULTI_SELECT"); options maps each option key to the
 * text shown, in the server's order.
 */
public class Question {
    public String id;
    public String type;
    public String prompt;
    public String description;
    public Map<String, String> options;

    /**
     * The option keys in order; a new list on each call.
     */
    public List<String> getOptionKeys() {
        // A copy, so changing the list leaves options alone. The order is the map's iteration
        // order.
        return options != null ? new ArrayList<>(options.keySet()) : new ArrayList<String>();
    }

    /**
     * The option texts in order; a new list on each call, so callers may change it.
     */
    public List<String> getOptionValues() {
        return options != null ? new ArrayList<>(options.values()) : new ArrayList<String>();
    }

    /**
     * The key of the option whose text is answer; an answer that is no option's text (such as "")
     * is its own key.
     */
    public String getAnswerKey(String answer) {
        if (options != null) {
            for (Map.Entry<String, String> option : options.entrySet()) {
                // When two options share a text, the first one in iteration order wins. A null
                // answer matches nothing and comes back as null.
                if (option.getValue() != null && option.getValue().equals(answer)) {
                    return option.getKey();
                }
            }
        }
        return answer;
    }
}
