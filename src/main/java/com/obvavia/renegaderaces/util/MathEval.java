/*
 * Computes an expression in one recursive-descent pass over mExpr, with mPos as the shared cursor.
 * sum handles + and -, product handles * and /, power handles ^, and unary handles signs, brackets
 * and numbers. Each level calls the next, so * binds tighter than +. evaluate resets both fields,
 * so one instance can be reused, but not by two threads at once.
 */
package com.obvavia.renegaderaces.util;

/** Evaluates an arithmetic expression: numbers, + - * / ^, unary minus and parentheses. */
public class MathEval {

	private String mExpr;
	private int mPos;

	public double evaluate(String expression) {
		// Spaces are dropped first, so "1 + 2" reads like "1+2"; null or empty input gives 0.
		mExpr = expression == null ? "" : expression.replace(" ", "");
		mPos = 0;
		if (mExpr.length() == 0)
			return 0;
		double value = sum();
		// Leftover text, as in "2)3", is an error rather than being ignored.
		if (mPos < mExpr.length())
			throw new ArithmeticException("Unexpected '" + mExpr.charAt(mPos) + "' in " + mExpr);
		return value;
	}

	private boolean eat(char c) {
		if (mPos < mExpr.length() && mExpr.charAt(mPos) == c) {
			mPos++;
			return true;
		}
		return false;
	}

	private double sum() {
		double value = product();
		while (true) {
			if (eat('+'))
				value += product();
			else if (eat('-'))
				value -= product();
			else
				return value;
		}
	}

	private double product() {
		double value = power();
		while (true) {
			if (eat('*'))
				value *= power();
			else if (eat('/'))
				value /= power();
			else
				return value;
		}
	}

	private double power() {
		double value = unary();
		if (eat('^'))
			value = Math.pow(value, power());
		return value;
	}

	private double unary() {
		if (eat('-'))
			return -unary();
		if (eat('+'))
			return unary();
		if (eat('(')) {
			double value = sum();
			if (!eat(')'))
				throw new ArithmeticException("Missing ')' in " + mExpr);
			return value;
		}
		int start = mPos;
		while (mPos < mExpr.length() && (Character.isDigit(mExpr.charAt(mPos)) || mExpr.charAt(mPos) == '.'))
			mPos++;
		if (start == mPos)
			throw new ArithmeticException("Number expected in " + mExpr);
		return Double.parseDouble(mExpr.substring(start, mPos));
	}
}
