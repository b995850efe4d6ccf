/*
 * Wraps a list of EvaluateStar entries, reachable both as a public field and through a getter.
 */
package com.dalvera.user.bean;

import java.util.List;

public class CommentBean {

    public List<EvaluateStar> evaluate_star;

    public List<EvaluateStar> getEvaluate_star() {
        return evaluate_star;
    }


}
