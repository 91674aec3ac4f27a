package com.zenrera.soda.data.model.module.ModuleJsonData.Voting;

import java.util.List;

/**
 * A ballot question: its options (items), how many may be chosen (whole numbers as text), and
 * whether write-in answers are allowed. questionNumber is set by the screen (1-based).
 */
public class VotingQuestion {
    public String tracking_id;
    public String description;
    public List<VotingAnswerOption> items;
    /**
     * Kept as text, e.g. "1". Parse it before comparing it with a count of selected items.
     */
    public String min_selections;
    public String max_selections;
    public String write_in;
    public int questionNumber;
}
