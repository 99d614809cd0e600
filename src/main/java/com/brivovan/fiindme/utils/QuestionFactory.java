/*
 * Builds the fixed questionnaire as a new list of 25 Question objects on every call, each with an
 * id, a prompt and an ordered list of answer choices. Ids run from 1 to 25 in list order, so the
 * item at index i has id i + 1. Ids 1 to 20 each offer two contrasting choices, mostly under the
 * prompt "Do you?", and ids 21 to 25 offer three. Nothing is cached or shared between calls, so a
 * caller may change the returned list or its items without touching later results.
 */
package com.brivovan.fiindme.utils;

import com.brivovan.fiindme.entity.Question;

import java.util.ArrayList;

public class QuestionFactory {
    /**
     * Every block follows the same order: new Question, new answer list, id, prompt, choices, then
     * setAnswers and add. To add a question, copy a block with the next id, 26, and place it
     * before the return so list order keeps matching the ids.
     */
    public static ArrayList<Question> getAllQuestions() {
        ArrayList<Question> questions = new ArrayList<Question>();
        Question qu;
        ArrayList<String> ans;
        
        qu = new Question();
        // A fresh list per question means no two questions can end up holding the same list
        // object, whatever setAnswers does with it.
        ans = new ArrayList<String>();qu.setId(1);
        qu.setQuetion("Do you?");
        // Choice order is the list order, so this first choice sits at index 0 and the second at
        // index 1.
        ans.add("Act first and reflect later");
        ans.add("Think first then act");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(2);
        qu.setQuetion("Do you?");
        ans.add("Feel deprived with too much alone time");
        ans.add("Require alone time in order to relax");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(3);
        qu.setQuetion("Do you?");
        ans.add("Find yourself motivated by others");
        ans.add("Motivated internally");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(4);
        qu.setQuetion("Do you?");
        ans.add("Require a variety of personal relationships");
        ans.add("Prefer fewer consistent relationships");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Id 5 keeps the two-choice shape under a different prompt, as do ids 10 to 13 and 15
        // further down.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(5);
        qu.setQuetion("Are you more interested in?");
        ans.add("People and activities");
        ans.add("Thoughts and ideas");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(6);
        qu.setQuetion("Do you?");
        ans.add("Live for the moment");
        ans.add("Think about the future");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(7);
        qu.setQuetion("Do you?");
        ans.add("Use common sense to solve problems");
        ans.add("Use your imagination");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(8);
        qu.setQuetion("Do you?");
        ans.add("Remember details in past events");
        ans.add("Remember patterns and connections");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(9);
        qu.setQuetion("Do you?");
        ans.add("Improvise based on past experiences ");
        ans.add("Based on theoretical understanding");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(10);
        qu.setQuetion("Do you Prefer?");
        ans.add("Clear information and meaning");
        ans.add("Unclearinformation which allows you to guess meaning");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Ids 11 to 15 turn to decisions and conflict, each still with exactly two choices.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(11);
        qu.setQuetion("When making decision ?");
        ans.add("Search for facts and use logic");
        ans.add("Use personal feelings");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(12);
        qu.setQuetion("Worry more about?");
        ans.add("Responsibilities and duties");
        ans.add("The needs and reactions of people");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(13);
        qu.setQuetion("Make decisions?");
        ans.add("On your own, objectively");
        ans.add("Search for a general consensus");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(14);
        qu.setQuetion("Do you?");
        ans.add("Acknowledge conflict is a natural part of relationships");
        ans.add("Feel unsettled by it");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(15);
        qu.setQuetion("When observing and argument do you side with?");
        ans.add("Who you think is right ");
        ans.add("Who you like better");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Ids 16 to 20, the last two-choice items, cover planning, deadlines and organizing.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(16);
        qu.setQuetion("Do you?");
        ans.add("Plan ahead");
        ans.add("Go with the flow");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(17);
        qu.setQuetion("Do you?");
        ans.add("Focus on the task at hand until completed");
        ans.add("Try to multitask");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(18);
        qu.setQuetion("Do you?");
        ans.add("Start work far ahead of deadlines ");
        ans.add("Procrastinate");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(19);
        qu.setQuetion("Do you?");
        ans.add("Set targets and dates");
        ans.add("Avoid commitments that might interfere with your freedom");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(20);
        qu.setQuetion("Do you?");
        ans.add("Try to organize your surroundings ");
        ans.add("Adapt to them");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // From id 21 on, each question has three choices, so code reading the answers cannot
        // assume two; ids 21 and 22 use Yes, Maybe, No in that order.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(21);
        qu.setQuetion("Do you want to get married?");
        ans.add("Yes");
        ans.add("Maybe");
        ans.add("No");
        qu.setAnswers(ans);
        questions.add(qu);
    
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(22);
        qu.setQuetion("Do you want children?");
        ans.add("Yes");
        ans.add("Maybe");
        ans.add("No");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Id 23 puts Yes first, then two kinds of No that differ on whether smokers are minded.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(23);
        qu.setQuetion("Do you smoke?");
        ans.add("Yes");
        ans.add("No but I don\ufffdt mind smokers");
        ans.add("No and I do mind smokers");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Id 24 runs from the most drinking to none.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(24);
        qu.setQuetion("Do you drink?");
        ans.add("Yes, often");
        ans.add("Socially");
        ans.add("Never");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // Id 25 is the last item, so the list holds 25 questions when returned.
        qu = new Question();
        ans = new ArrayList<String>();qu.setId(25);
        qu.setQuetion("How do you feel about the environment?");
        ans.add("It is very important and must be protected at all costs");
        ans.add("It is important but I don\ufffdt really do my part");
        ans.add("It's not my problem");
        qu.setAnswers(ans);
        questions.add(qu);
    
        // The list that was filled is returned directly rather than copied; it is built anew on
        // each call anyway.
        return questions;
    }

}
