/*
 * Checks the calculator's expression helpers: bracket matching, equation solving, and conversion
 * between the editor's TeX-like text and calculation text. It also covers fraction remainders and
 * user-defined functions saved through the app's database and called from a formula. The
 * user-function test inserts a record, registers it with the calculator and evaluates a call. It
 * then removes the function and the row so no state is left for other tests.
 */
package com.zalridor.practice.supercalculatorjava.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.calc.engine.ExpressionState;
import app.calendar.model.Formula;
import app.util3.Arithmetic;
import app.util3.FormulaConverter;
import app.util3.LatexUtils;
import app.util3.UserFunctionDaoImpl;

import com.zalridor.practice.supercalculatorjava.entity.ExpressionType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import org.hipparchus.fraction.BigFraction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorMethodTest {

    @Test
    public void unbalancedBracketsAreRefusedWithAMessage() throws Exception {
        // An unclosed bracket and a mismatched pair both throw with the same message.
        assertEquals("括号不完整", assertThrows(Exception.class, () -> CalculatorMethod.checkBrackets("(1+2")).getMessage());
        assertEquals("括号不完整", assertThrows(Exception.class, () -> CalculatorMethod.checkBrackets("[1+2)")).getMessage());
        // Correctly nested braces, brackets and parentheses pass without throwing.
        CalculatorMethod.checkBrackets("{[(1)+2]×3}");
    }

    @Test
    public void equationInXIsSolvedForItsRoots() {
        // The returned application is unused; the call only makes sure it exists before the
        // converter runs.
        RuntimeEnvironment.getApplication();
        ExpressionState state = new ExpressionState();
        assertEquals(ExpressionType.SingleVarSolve, FormulaConverter.judgeType("\\power[X]{2}-4=0", state));
        // X² − 4 = 0 yields the roots 2 and −2, in that order.
        assertEquals(Arrays.asList(2.0, -2.0), state.values);
        state = new ExpressionState();
        assertEquals(ExpressionType.SingleVarSolve, FormulaConverter.judgeType("2X+1=7", state));
        // 2X + 1 = 7 yields the single root X = 3.
        assertEquals(Arrays.asList(3.0), state.values);
    }

    @Test
    public void theTextToCalculateKeepsInequalitiesNamesAndEndings() {
        RuntimeEnvironment.getApplication();
        // Upper-case X becomes x, and ≤ becomes <=.
        assertEquals("x<=2", LatexUtils.toExpression("X≤2"));
        // letters at the start are a name as well: pi typed as letters is π
        assertEquals("Pi", LatexUtils.toExpression("pi"));
        // a function name or a command with nothing after it ends the text
        assertEquals("2+sin", LatexUtils.toExpression("2+sin"));
        // A trailing command without braces converts the same as one with empty braces.
        assertEquals(LatexUtils.toExpression("1+\\sin{}"), LatexUtils.toExpression("1+\\sin"));
    }

    @Test
    public void theSolversAnswersComeBackInTheEditorsForm() {
        RuntimeEnvironment.getApplication();
        assertEquals("\\sin{x}+1", LatexUtils.appendReplacedLatex(new StringBuilder(), "\\sin{x}+1").toString());
        // Only the braces around the fraction's first argument become square brackets, while the
        // sin argument keeps its braces.
        assertEquals("\\sin{\\frac[1]{2}}", LatexUtils.appendReplacedLatex(new StringBuilder(), "\\sin{\\frac{1}{2}}").toString());
    }

    @Test
    public void aRemainderOfAFractionTakesTheSignOfTheDivisor() {
        // For −1/2 mod 3, floor(−1/6) is −1, so the result is −1/2 + 3 = 5/2, positive like 3.
        assertEquals(new BigFraction(5, 2), Arithmetic.mod2(new BigFraction(-1, 2), BigInteger.valueOf(3)));
        // For 1/2 mod −3, floor(−1/6) is −1, so the result is 1/2 − 3 = −5/2, negative like −3.
        assertEquals(new BigFraction(-5, 2), Arithmetic.mod2(new BigFraction(1, 2), BigInteger.valueOf(-3)));
    }

    @Test
    public void storedUserFunctionIsFoundByNameAndCalledFromFormulas() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Formula f = new Formula();
        f.title = "sq";
        f.variableList = "x";
        f.notes = "\\power[X]{2}+1";
        UserFunctionDaoImpl dao = (UserFunctionDaoImpl) app.getUserFunctionDatabase().userFunctionDao();
        // The generated row id is kept in startMillis so the later save and delete address the
        // same row.
        f.startMillis = dao.insertAdapter.insertAndReturnId(f);
        f.label = "squares";
        // The label is changed after the insert, so the query must return the saved update.
        app.saveUserFunction(f);
        assertEquals("squares", app.queryUserFunction("sq").label);
        assertNull(app.queryUserFunction("nothing"));

        CalculatorMethod.store7F(app.queryUserFunction("sq"));
        // The call evaluates sq(3) = 3² + 1 = 10.
        assertEquals("10", CalculatorMethod.calculateWithSymja("\\CallExtra[sq]{3}", 1, 10, new ArrayList<>()));
        // Unregistering and deleting leaves the function table empty for other tests.
        CalculatorMethod.removeFunction("sq");
        dao.deleteItem(f);
        assertEquals(0, dao.queryAll().size());
    }
}
