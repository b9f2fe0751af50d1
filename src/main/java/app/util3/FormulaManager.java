/*
 * Keeps the editing state for a multi-panel formula editor and turns panel contents into text. One
 * shared instance holds three things: a registry of formula views keyed by their getLatexView
 * name, the editState cursor (owning formula key, child-group tag, index, level and selection
 * flag), and currentIndex, the active panel. A line view marks the insertion point. initLine and
 * addFormulaView call removeLineView before creating a new one, and deleteFormula, insertAfterView
 * and insertBeforeView move the cursor by re-creating it elsewhere. buildFormulaResult,
 * getFormulaResult and getCurrentResult walk panels to gather text into a ViewState, and
 * mergeFormulaView pulls the term left of the cursor into a newly inserted slot host. Static
 * helpers match brackets, clear nested spacing and recopy styles from freshly built formula views.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.latex.view.AbsoluteValueView;
import app.latex.view.BaseEquationView;
import app.latex.view.CharacterView;
import app.latex.view.DiffBlock;
import app.latex.view.EditViewContainer;
import app.latex.view.EquationFunctionView;
import app.latex.view.Factorial2FunctionView;
import app.latex.view.FactorialFunctionView;
import app.latex.view.FunctionBlock;
import app.latex.view.IndefiniteIntegralView;
import app.latex.view.LatexFractionView;
import app.latex.view.LatexFunctionElevenView;
import app.latex.view.LatexFunctionEightView;
import app.latex.view.LatexFunctionFourView;
import app.latex.view.LatexFunctionOneView;
import app.latex.view.LatexFunctionSevenView;
import app.latex.view.LatexFunctionThirteenView;
import app.latex.view.LatexFunctionThree;
import app.latex.view.LatexFunctionTwelve;
import app.latex.view.LatexFunctionTwoView;
import app.latex.view.LatexIntegral;
import app.latex.view.LatexPermutationCombinationView;
import app.latex.view.LcmGcdFormulaView;
import app.latex.view.LimitFormulaView;
import app.latex.view.LineFormulaView;
import app.latex.view.LnLayout;
import app.latex.view.LogEquationLayout;
import app.latex.view.LogLayout;
import app.latex.view.NineFunctionView;
import app.latex.view.OneOpLayout;
import app.latex.view.PowerBlock;
import app.latex.view.ProductBlock;
import app.latex.view.SlotHost;
import app.latex.view.SqrtFunctionView;
import app.latex.view.StatisticView;
import app.latex.view.SumView;
import app.latex.view.TenFunctionView;
import app.latex.view.UserFunctionView;
import app.latex.view.VectorFormulaView;
import app.calendar.model.Option;
import app.calendar.model.ViewState;
import app.util.Helpers;

import com.zalridor.practice.supercalculatorjava.ScienceFragment;
import com.zalridor.practice.supercalculatorjava.util.CharType;
import com.zalridor.practice.supercalculatorjava.util.MathFormula;
import com.zalridor.practice.supercalculatorjava.util.MyApplication;
import com.zalridor.practice.supercalculatorjava.widget.EditView;
import com.xmovlot.studentcomputers1.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

public class FormulaManager {
    /**
     * Created lazily by getInstance; volatile, so the double-checked lock there cannot publish a
     * partly built object to another thread.
     */
    public static volatile FormulaManager instance;
    /**
     * Registry of views by their getLatexView string. editState.key and each view's
     * getParentFormulaViewName are looked up here, and mergeFormulaView registers its host here
     * before typing into it.
     */
    public final Map<String,BaseEquationView> formulaViews=new HashMap<>();
    /**
     * Cursor location. key names the owning formula view and is null at the top level of a panel.
     * value is the child-group tag, and selectedIndex is the line view's position in that group or
     * panel. -1 is handled separately by deleteFormula and getCurrentLevel, and getCurrentResult
     * reads only the owning formula when selected is true. addFormulaView and initLine each
     * replace it with a new Option.
     */
    public Option editState=null;
    /**
     * Index of the active panel in EditViewContainer. getCurrentPanel, the top-level delete path
     * and removeLineView's fallback all act on this panel, and within this class only initLine
     * assigns it.
     */
    public int currentIndex=0;

    /**
     * Places a fresh line view at the given location and records it as editState. With a null
     * groupName it goes into the current panel at index, or at the end for -1. Otherwise it goes
     * into the clickViewTag child group of the registered formula groupName through insertChild,
     * and its final position is read back with indexOfChild. level is stored in the new state and
     * given to child-group line views; top-level line views are created at level 1.
     */
    public void addFormulaView(String groupName,String clickViewTag,int index,int level){
        // A click on the tag integ_root returns before anything changes, so the existing line view
        // and editState stay as they were.
        if(!TextUtils.isEmpty(clickViewTag)&&clickViewTag.equals("integ_root")) return;
        // The old line view is taken out before a new one is made, so a second one is not added
        // beside it; this removal can shift later children left by one.
        removeLineView();
        // Resetting every registered view clears marks such as the group background this method
        // sets for a group with at most one child.
        for (Map.Entry<String, BaseEquationView> entry : formulaViews.entrySet()) {
            BaseEquationView value = entry.getValue();
            value.reset();
        }
        editState =new Option();
        editState.key=groupName;
        editState.value=clickViewTag;
        editState.selected=false;
        editState.level=level;
        if(groupName==null){
            BaseEquationView lineView=new LineFormulaView(getContext(), 1);
            formulaViews.put(lineView.getLatexView(),lineView);
            // -1 appends. Without a current panel the new view is registered but not attached, and
            // selectedIndex is not assigned.
            if(index==-1){
                if(getCurrentPanel()!=null){
                    getCurrentPanel().addView(lineView);
                    editState.selectedIndex=getCurrentPanel().getChildCount()-1;
                }
            }else{
                // Any other index must lie within zero and the current panel's child count, and
                // the current panel must exist here.
                getCurrentPanel().addView(lineView,index);
                editState.selectedIndex=index;
            }

        }else{
            // groupName must be registered and clickViewTag must name one of its child groups,
            // since both lookups are used directly.
            BaseEquationView formulaView=formulaViews.get(groupName);
            ViewGroup viewGroup =formulaView.childGroups.get(clickViewTag);
            // Only a group with more than one child gets a line view. A group with at most one
            // child is marked by its background colour instead, and selectedIndex is not assigned.
            if (viewGroup.getChildCount()>1){
                BaseEquationView lineView=new LineFormulaView(getContext(), level);
                formulaViews.put(lineView.getLatexView(),lineView);
                formulaView.insertChild(clickViewTag, index,lineView);
                editState.selectedIndex=formulaView.indexOfChild(clickViewTag,lineView.getLatexView());
            }else{
                viewGroup.setBackgroundColor(getContext().getResources().getColor(R.color.edit_selector_color));
            }
        }
    }
    /**
     * Moves editing to the end of panel index: every view is reset, then initLine appends a new
     * line view there and makes index current.
     */
    public void showFormulaAt(int index){
        refreshAllViews();
        initLine(index,-1);
    }
    /**
     * Puts a top-level line view into panel panelIndex at childIndex. An out-of-range childIndex,
     * such as -1 or one past the last child, appends it at the end instead. editState then points
     * to that top-level spot with no owning formula.
     */
    public final void initLine(int panelIndex, int childIndex) {
        // Runs before currentIndex changes, because removeLineView's top-level fallback removes
        // from the current panel, which must still be the panel holding the old line view.
        removeLineView();
        currentIndex=panelIndex;
        BaseEquationView lineView=new LineFormulaView(getContext(), 1);
        formulaViews.put(lineView.getLatexView(),lineView);
        ViewGroup viewGroup=getPanelAt(panelIndex);
        editState =new Option();
        // A missing panel leaves the line view registered but unattached and selectedIndex
        // unassigned.
        if(viewGroup!=null){
            if(childIndex>=0&&childIndex<viewGroup.getChildCount()){
                viewGroup.addView(lineView,childIndex);
                editState.selectedIndex=childIndex;
            }else{
                viewGroup.addView(lineView);
                editState.selectedIndex=viewGroup.getChildCount()-1;
            }
        }
        editState.key=null;
        editState.value=null;
        editState.selected=false;

    }
    /**
     * Handles the delete key at the cursor stored in editState and does nothing without one.
     * Inside a formula child group it works on that group; at the top level it works on the
     * current panel. At the start of a panel it moves to the end of the previous panel.
     */
    public void deleteFormula(){
        if (editState==null) return;
        String formulaKey= editState.key;
        String clickViewKey= editState.value;
        int childIndex= editState.selectedIndex;
        boolean isSelected= editState.selected;
        // Having both key and value set means the cursor sits in a child group of a formula; an
        // unregistered key leads to nothing.
        if(!TextUtils.isEmpty(formulaKey)&&!TextUtils.isEmpty(clickViewKey)){
            BaseEquationView formulaView=formulaViews.get(formulaKey);
            if(formulaView!=null){
                // For any index other than -1 the group is edited in place; unknown tags and
                // groups with one child or none are left alone.
                if(childIndex !=-1) {
                    ViewGroup group = formulaView.childGroups.get(clickViewKey);
                    if(group!=null&&group.getChildCount() > 1) {
                        // Near the group start (childIndex 1 or lower), the view at childIndex is
                        // removed outright and the owning formula moves its cursor left within the
                        // group, skipping the neighbour handling below.
                        if(childIndex<=1){
                            group.removeViewAt(childIndex);
                            formulaView.moveCursorLeftTo(clickViewKey);
                        }else{
                            // The view at childIndex is taken out, and its left neighbour, now at
                            // childIndex-1, decides what follows. A formula view takes the cursor
                            // through moveCursorLeftBySpan, and the removed view is not put back. A character
                            // gets the removed view put back in front of it, so the two swap
                            // places and selectedIndex drops by one (e.g. 3 to 2). Any other
                            // neighbour leaves the view removed.
                            View currentView=group.getChildAt(childIndex);
                            group.removeView(currentView);
                            View lastView=group.getChildAt(childIndex - 1);
                            if (lastView instanceof BaseEquationView) {
                                BaseEquationView lastFormulaView = (BaseEquationView) lastView;
                                lastFormulaView.moveCursorLeftBySpan();
                            } else if (lastView instanceof CharacterView) {
                                group.addView(currentView, childIndex - 1);
                                FormulaManager.getInstance().editState.selectedIndex=childIndex-1;
                            }
                        }
                    }
                }else {
                    // With childIndex -1, a formula selected as a whole gets the line view
                    // re-placed beside it through insertAfterView; otherwise the formula moves its
                    // own cursor left within clickViewKey.
                    if(isSelected){
                        insertAfterView(formulaView);
                    }else {
                        formulaView.moveCursorLeftTo(clickViewKey);
                    }

                }
            }
        }else{
            // At the top level of the current panel, the same neighbour rule as in a child group
            // applies at position childIndex; any exception here is only logged.
            try {
                if(childIndex >0){
                    ViewGroup group=getCurrentPanel();
                    if(group!=null){
                        View currentView=group.getChildAt(childIndex);
                        group.removeView(currentView);
                        View lastView=group.getChildAt(childIndex - 1);
                        if (lastView instanceof BaseEquationView) {
                            BaseEquationView lastFormulaView = (BaseEquationView) lastView;
                            lastFormulaView.moveCursorLeftBySpan();
                        } else if (lastView instanceof CharacterView) {
                            group.addView(currentView, childIndex - 1);
                            editState.selectedIndex=childIndex-1;
                        }
                    }
                }else if(currentIndex>0){
                    showFormulaAt(currentIndex-1);
                }
            } catch (Exception e) {
                e.getMessage();
                Log.e("FormulaLog","err=="+e.getMessage());
            }
        }

    }
    /**
     * Re-places the line view at the index where formulaView is found in its parent container,
     * which is in front of formulaView as the children stand at search time. The search runs
     * before addFormulaView removes the old line view, so the index is counted with that view
     * still present. A view that is not found leaves everything unchanged.
     */
    public void insertAfterView(BaseEquationView formulaView){
        if(editState==null) return;
        String groupName=formulaView.getParentFormulaViewName();
        String clickViewName=formulaView.getParentClickViewName();
        if(groupName==null){
            ViewGroup viewGroup=getCurrentPanel();
            if(viewGroup!=null){
                for (int i=0;i<viewGroup.getChildCount();i++){
                    if(viewGroup.getChildAt(i).equals(formulaView)){
                        // The expression equals i for every i the loop reaches, since i starts at
                        // 0.
                        int index=i>0?i:0;
                        addFormulaView(groupName,clickViewName,index,formulaView.getLevel());
                        break;
                    }
                }
            }
        }else {
            BaseEquationView parentFormulaView=formulaViews.get(groupName);
            if(parentFormulaView!=null){
                ViewGroup viewGroup=parentFormulaView.getChildGroup(clickViewName);
                if(viewGroup!=null){
                    for (int i=0;i<viewGroup.getChildCount();i++){
                        if(viewGroup.getChildAt(i).equals(formulaView)){
                            // In a child group the index is raised to at least 1, e.g. a view
                            // found at 0 gets the line view at 1. addFormulaView still inserts
                            // only when the group has more than one child.
                            int index=i>1?i:1;
                            addFormulaView(groupName,clickViewName,index,formulaView.getLevel());
                            break;
                        }
                    }
                }
            }

        }
    }
    /**
     * Works like insertAfterView, but the line view goes to i+1, just past formulaView as found (a
     * view at 2 gives 3), and child groups get no minimum.
     */
    public void insertBeforeView(BaseEquationView formulaView){
        if(editState==null) return;
        String groupName=formulaView.getParentFormulaViewName();
        String clickViewName=formulaView.getParentClickViewName();
        if(groupName==null){
            ViewGroup viewGroup=getCurrentPanel();
            if(viewGroup!=null){
                for (int i=0;i<viewGroup.getChildCount();i++){
                    if(viewGroup.getChildAt(i).equals(formulaView)){
                        addFormulaView(groupName,clickViewName,i+1,formulaView.getLevel());
                        break;
                    }
                }
            }
        }else {
            BaseEquationView parentFormulaView=formulaViews.get(groupName);
            if(parentFormulaView!=null){
                ViewGroup viewGroup=parentFormulaView.getChildGroup(clickViewName);
                if(viewGroup!=null){
                    for (int i=0;i<viewGroup.getChildCount();i++){
                        if(viewGroup.getChildAt(i).equals(formulaView)){
                            addFormulaView(groupName,clickViewName,i+1,formulaView.getLevel());
                            break;
                        }
                    }
                }
            }

        }
    }
    /**
     * Double-checked locking: the unlocked first test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static FormulaManager getInstance() {
        if(instance==null){
            synchronized (FormulaManager.class){
                if(instance==null){
                    instance=new FormulaManager();
                }
            }
        }
        return instance;
    }


    /**
     * Sets the container title to the confirm label when focused is true and to the close label
     * otherwise; nothing happens when the container has no title view.
     */
    public final void setConfirmButtonText(boolean focused){
        TextView cot=EditViewContainer.getInstance().titleView;
        if(cot!=null){
            if(focused){
                cot.setText("确定");
            }else {
                cot.setText("关闭");
            }
        }
    }
    /**
     * Resets every registered view, including a line view that is still in the map.
     */
    public void refreshAllViews(){
        for (Map.Entry<String, BaseEquationView> entry : formulaViews.entrySet()) {
            BaseEquationView value = entry.getValue();
            value.reset();
        }
    }

    /**
     * Detaches the line view registered under LineFormulaView's simple class name and drops it
     * from the registry. A line view with a parent formula is removed by index from that formula's
     * child group. One without a parent is removed from the current panel, so the panel holding it
     * must still be current. If the parent name is set but not registered, the view leaves the
     * registry but stays in its layout.
     */
    public void removeLineView(){
        Log.d("FormulaLog","deleteline vvv");
        Log.d("FormulaLog","LineView.class.getSimpleName()==="+LineFormulaView.class.getSimpleName());
        if(formulaViews.containsKey(LineFormulaView.class.getSimpleName())){
            BaseEquationView lineView=formulaViews.remove(LineFormulaView.class.getSimpleName());
            if(lineView!=null&&lineView.getParentFormulaViewName()!=null){
                BaseEquationView parentFormulaView=formulaViews.get(lineView.getParentFormulaViewName());
                if(parentFormulaView!=null){
                    // The position is found by the line view's latex name within the parent's
                    // click group, then used for removal.
                    int childIndex=parentFormulaView.indexOfChild(lineView.getParentClickViewName(),lineView.getLatexView());
                    parentFormulaView.removeChildAt(lineView.getParentClickViewName(),childIndex);
                    Log.d("FormulaLog","deleteline removeChildView");
                }
            }else {
                Log.d("FormulaLog","deleteline removeView");
                if(getCurrentPanel() !=null)
                    getCurrentPanel().removeView(lineView);
            }
        }
    }
    /**
     * The Context comes from the EditViewContainer singleton, so every view created here needs
     * that container to be set up first.
     */
    public Context getContext(){
        return EditViewContainer.getInstance().context;
    }
    /**
     * Text for the cursor's context. When editState marks a registered formula as selected, only
     * that formula's LaTeX is collected. In every other case, including an empty key or an
     * unselected state, the whole current panel is built.
     */
    public ViewState getCurrentResult(){
        ViewState result = null;
        if (editState != null && editState.selected && !TextUtils.isEmpty(editState.key) && formulaViews.get(editState.key) != null) {
            BaseEquationView baseLatexView = formulaViews.get(editState.key);
            result = new ViewState();
            baseLatexView.appendLatex(result);
        }
        if (result == null) {
            result = FormulaManager.getInstance().buildFormulaResult(FormulaManager.getInstance().currentIndex);
        }
        return result;
    }

    /**
     * Joins all panels when the container holds more than one: each panel is built in order, the
     * first failing one is returned as it is, and the tags and hints of the others are joined with
     * ';'. For example, panels giving x+1 and 2y become x+1;2y. With one panel or none, only the
     * current panel is built.
     */
    public ViewState getFormulaResult() {
        if (EditViewContainer.getInstance().getChildCount()>1){
            ViewState viewState = new ViewState();
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder hintBuilder = new StringBuilder();

            for (int i = 0; i < EditViewContainer.getInstance().getChildCount(); i++) {
                ViewState result=buildFormulaResult(i);
                // A panel whose result is not focused (empty, missing or unconvertible) stops the
                // loop, and its result is returned in place of the joined one.
                if(result.focused){
                    appendSegment(stringBuilder,result.tag);
                    appendSegment(hintBuilder,result.hint);
                }else return result;
            }
            viewState.focused=true;
            viewState.tag=stringBuilder.toString();
            viewState.hint=hintBuilder.toString();
            return viewState;
        }else {
            return buildFormulaResult(currentIndex);
        }

    }
    /** 非空片段以 ';' 分隔追加到 sb。 */
    public static StringBuilder appendSegment(StringBuilder sb, String seg) {
        // Empty segments are skipped and the separator goes only between kept ones: appending x,
        // then an empty segment, then y to an empty builder yields x;y.
        if (TextUtils.isEmpty(seg)) return sb;
        if (sb.length() > 0) sb.append(';');
        return sb.append(seg);
    }

    /**
     * Converts panel index into a ViewState by appending each child in order: characters through
     * appendTo and formula views through appendLatex, with the line view skipped. focused marks
     * success. It is true when some text was gathered. It is false when the panel is empty or
     * missing, when a child is of another type, or when a formula view left it false.
     */
    public ViewState buildFormulaResult(int index) {
        ViewState result = new ViewState();
        ViewGroup viewGroup=getPanelAt(index);
        if(viewGroup!=null){
            int endIndex=viewGroup.getChildCount();
            for (int i = 0; i < endIndex; i++) {
                View child = viewGroup.getChildAt(i);  // 直接取出子 View
                if (child instanceof CharacterView) {
                    ((CharacterView) child).appendTo(result);   // 累积文本
                } else if (child instanceof BaseEquationView) {
                    BaseEquationView equationView = (BaseEquationView) child;
                    // The line view is recognised by its latex name and contributes nothing.
                    if(!equationView.getLatexView().equals(LineFormulaView.class.getSimpleName())){
                        equationView.appendLatex(result);             // 累积 LaTeX
                        // A formula that leaves focused false ends the build at once, and the
                        // partial result is returned.
                        if(!result.focused) return result;
                    }
                } else {
                    // 其他类型 View，直接认为非法
                    result.tag = getContext().getString(R.string.formula_switch_error);
                    result.focused = false;
                    return result;
                }
            }
        }
        // An empty tag becomes a fixed message saying the content to convert is empty, flagged
        // unfocused; any non-empty tag is flagged focused.
        if(TextUtils.isEmpty(result.tag)){
            result.tag="待转换的内容为空";
            result.focused=false;
        }else {
            result.focused=true;
        }
        return result;
    }
    /**
     * Panel lookup is delegated to the container; callers here treat a null result as no panel.
     */
    public BaseEquationView getCurrentPanel(){
        return EditViewContainer.getInstance().getFormulaView(currentIndex);
    }
    public BaseEquationView getPanelAt(int index){
        return EditViewContainer.getInstance().getFormulaView(index);
    }
    /**
     * Nesting level for new input at the cursor. It is 1 with no state or at the top level of a
     * panel; otherwise it comes from the owning formula's level. For example, a level-2 formula
     * gives 3 for input in its child group and 2 when its root is selected at index -1.
     */
    public int getCurrentLevel(){
        if(editState==null){
            return 1;
        }
        String formulaKey= editState.key;
        String clickViewKey= editState.value;
        int childIndex= editState.selectedIndex;
        if(!TextUtils.isEmpty(formulaKey)&&!TextUtils.isEmpty(clickViewKey)){
            BaseEquationView formulaView=formulaViews.get(formulaKey);
            if(formulaView!=null){
                Log.d("FormulaLog","index=="+childIndex);
                // Index -1 is the only case where root selection matters; every other index gives
                // level+1.
                if(childIndex ==-1){
                    if(formulaView.isRootSelected()){
                        Log.d("FormulaLog","formulaView.isRootSelected() true");
                        return formulaView.getLevel();
                    }else{
                        Log.d("FormulaLog","formulaView.isRootSelected() false");
                        return formulaView.getLevel()+1;
                    }
                }
                Log.d("FormulaLog","formulaView.getLevel() + 1");
                return formulaView.getLevel() + 1;
            }
        }
        return 1;
    }

    /**
     * Returns true, after a toast, if any panel has a StatisticView as a direct child; statistic
     * views nested inside formulas are not seen. The toast says an operation that excludes
     * top-level input, such as statistics, is present.
     */
    public final boolean checkTopLevelOperator(){
        boolean hasTopLevelOperator=false;
        for (int i = 0; i < EditViewContainer.getInstance().getChildCount(); i++) {
            // Every index below the container's child count must yield a panel, as the result is
            // used directly.
            LinearLayout panel=FormulaManager.getInstance().getPanelAt(i);
           hasTopLevelOperator = panel.getChildCount() >= 1 && IntStream.range(0, panel.getChildCount()).anyMatch(j -> StatisticView.class.isInstance(panel.getChildAt(j)));
                if(hasTopLevelOperator) break;
        }
        if(hasTopLevelOperator){
            new ToastHelper().showToast(getContext(),"存在排斥顶层输入的运算，比如统计",0);
            return true;
        }
        return false;
    }
    /**
     * Pulls the term left of position index in formulaView, or in its groupName child group, into
     * the slot host lastView. Phase A scans leftward from index-1 and collects candidate views.
     * Phase B trims candidates from the left until the rest is judged a simple term. Phase C
     * removes the kept views and retypes their text into the host.
     */
    public  void mergeFormulaView(BaseEquationView formulaView, String groupName, BaseEquationView lastView, int index) {
        // Nothing happens unless lastView is a SlotHost and at least one position lies left of
        // index.
        if (!(lastView instanceof SlotHost)) return;
        if (index <= 0) return;

        // Only fractions go through the mixed-fraction check before merging.
        boolean division = lastView instanceof LatexFractionView;
        SlotHost host = (SlotHost) lastView;

        // —— 阶段 A：从光标左侧向左扫描，收集“待合并段”——
        List<Integer> indices = new ArrayList<>();
        List<View> pieces = new ArrayList<>();
        // The same bracket state runs through every isValidSegment call in the scan and is then
        // handed to isSimpleTerm, so a bracket closed on one character view can be matched by an
        // opener further left.
        CharState cs = new CharState(); // 括号配对状态
        boolean allEnterParentheses = false; // 是否越过一串 +/- 扫描到了最左端

        // pieces and indices fill right to left, so indices stays in descending order. Views that
        // are neither characters nor formulas, which are null in a child group, are skipped
        // without ending the scan.
        for (int i = index - 1; i >= 0; i--) {
            View v = getChildView(formulaView, groupName, i);
            if (v instanceof CharacterView) {
                CharacterView ch = (CharacterView) v;
                // The first invalid character ends the scan, unless the sign shortcut below takes
                // over.
                if (!isValidSegment(ch, cs)) {
                    // 非法段终止；若已有积累且左侧只剩 +/-，则把 i..0 全部并入
                    if (!indices.isEmpty()) {
                        // The check starts at i itself, so the character that failed must also be
                        // + or -. For example, children -, +, a where a passes isValidSegment
                        // collect a and then the signs at 1 and 0.
                        int j = i;
                        boolean onlySigns = true; // 假设全为+/-
                        while (j >= 0) {
                            View vj = getChildView(formulaView, groupName, j);
                            if (vj instanceof CharacterView) {
                                CharacterView chj = (CharacterView) vj;
                                if (chj.getText().equals("-") || chj.getText().equals("+")) {
                                    j--; // +/- 继续跳过
                                } else {
                                    onlySigns = false; // 遇到其它字符，跳出
                                    break;
                                }
                            } else {
                                onlySigns = false;
                                break;
                            }
                        }
                        if (onlySigns) {
                            // Indices i down to 0 are appended, which keeps the order descending.
                            // allEnterParentheses is passed to isSimpleTerm only for the untrimmed
                            // string.
                            for (int k = i; k >= 0; k--) {
                                View vk = getChildView(formulaView, groupName, k);
                                indices.add(k);
                                pieces.add(vk);
                            }
                            allEnterParentheses = true;
                            break;
                        }
                    }
                    break;
                }
                indices.add(i);
                pieces.add(v);
            } else if (v instanceof BaseEquationView) {
                indices.add(i);
                pieces.add(v);
            }
        }

        // 若无收集项，直接返回
        if (indices.isEmpty()) return;

        // —— 将候选按“左→右”组装成表达式字符串，并记录每块的文本长度 ——
        List<View> strip = new ArrayList<>(pieces);
        // strip is the left-to-right copy of pieces; prefixLens follows strip, so its l-th entry
        // is the text length of the l-th piece from the left.
        Collections.reverse(strip);
        ViewState vs = new ViewState();
        List<Integer> prefixLens = new ArrayList<>(pieces.size()); // 每块拼入的文本长度
        for (View v : strip) {
            int before = vs.tag.length();
            if (v instanceof CharacterView) {
                ((CharacterView) v).appendTo(vs);
                // vs.focused is set to true once any character has been appended.
                vs.focused = true;
            } else if (v instanceof BaseEquationView) {
                ((BaseEquationView) v).appendLatex(vs);
            }
            prefixLens.add(vs.tag.length() - before);
        }

        // —— 从最左一块起逐块切掉，直到剩余部分被判为简单项；cnt 为切掉的块数 ——
        String s = vs.tag;
        int cnt = -1; // 默认：没有可合并的部分
        // Each round tests the remaining string and, if it fails, cuts off the leftmost piece's
        // text. For pieces of lengths 2, 1, 1 giving 12+a: if 12+a and +a fail and a passes, cnt
        // is 2.
        for (int l = 0; l < prefixLens.size(); l++) {
            // 仅在首块且扫描越过 +/- 到达最左端时传 true
            final boolean attachSignItems = (l == 0) && allEnterParentheses;
            if (LatexUtils.isSimpleTerm(s, cs, attachSignItems)) {
                cnt = l;
                break;
            }
            s = s.substring(prefixLens.get(l));
        }

        // A cnt below 0 means no suffix passed, so nothing is merged.
        if (cnt < 0) {
            indices.clear();
            pieces.clear();
        } else {
            // 从名单中移除最左侧的 cnt 块
            int size = pieces.size();
            // The leftmost pieces sit at the end of the right-to-left lists, so removing at
            // size-1-i drops them. With size 3 and cnt 2, positions 2 then 1 are removed, keeping
            // the piece nearest the cursor.
            for (int i = 0; i < cnt; i++) {
                pieces.remove(size - 1 - i);
                indices.remove(size - 1 - i);
            }
        }

        // The kept pieces are rendered again left to right, so vs holds only the merged term's
        // text.
        if (!indices.isEmpty()) {
            // 把 pieces 再反回“左→右”顺序，用于生成 LaTeX
            vs = new ViewState();
            List<View> leftToRight = new ArrayList<>(pieces);
            Collections.reverse(leftToRight);

            for (View v : leftToRight) {
                if (v instanceof CharacterView) {
                    CharacterView ch = (CharacterView) v;
                    ch.appendTo(vs);
                    vs.focused = true;
                } else if (v instanceof BaseEquationView) {
                    BaseEquationView view = (BaseEquationView) v;
                    view.appendLatex(vs);
                }
            }

            // 带分数模式下，分数左侧为空或为纯整数时不合并
            if(MyApplication.instance.isMixedFrac()){
                if(division&&(!vs.focused||LatexUtils.isAllDigits(vs.tag))){
                    return;
                }
            }

            // —— 阶段 C：移除左侧待合并视图，再写入宿主 ——
            for (int i = 0; i < indices.size(); i++) {
                int index2 = indices.get(i);
                // In a child group, formula pieces get prepareRemove before removeChildAt; at the
                // root, pieces are removed with removeViewAt.
                if (groupName != null) {
                    if (pieces.get(i) instanceof BaseEquationView) {
                        ((BaseEquationView) pieces.get(i)).prepareRemove();
                    }
                    formulaView.removeChildAt(groupName, index2);
                } else {
                    formulaView.removeViewAt(index2);
                }
            }

            // clickDownRoot runs before the text is typed, and clickUpRoot runs only after typing
            // succeeded.
            host.clickDownRoot();

            boolean ok = true;
            try {
                // Only text containing a character is typed, and the host, which must also be a
                // BaseEquationView, is registered first. When vs.focused is false or typing
                // throws, the removed views are not put back and clickUpRoot is skipped.
                if (vs.focused) {
                    formulaViews.put(host.getLatexView(), (BaseEquationView) host);
                    Helpers.typeFormula(ScienceFragment.appContext,vs.tag);
                } else {
                    ok = false;
                }
            } catch (Exception e) {
                Log.d("FormulaMerge", "optimizeAddFormulaView, restore fail");
                ok = false;
            }

            if (ok) {
                host.clickUpRoot();
            }
        }
    }


    /**
     * Reapplies a saved cursor. A key other than null or the EditView simple name is a position
     * inside a formula; it is adopted and replayed through addFormulaView. Otherwise a top-level
     * line view goes to selectedIndex in the current panel. Then every view except the one under
     * the saved key is reset, so only the active formula keeps the marks addFormulaView just set.
     */
    public final void restoreEditState(Option editState){
            String groupKey= editState.key;
            boolean isWriting=groupKey!=null&& !groupKey.equals(EditView.class.getSimpleName());
            if(isWriting){
                this.editState=editState;
                reloadCurrentState();
            }else{
                initLine(currentIndex,editState.selectedIndex);
            }
            Set<Map.Entry<String, BaseEquationView>> entrySet = formulaViews.entrySet();
            for (Map.Entry<String,BaseEquationView> entry : entrySet) {
                if(!entry.getKey().equals(editState.key)){
                    entry.getValue().reset();
                }
            }
    }

    /**
     * Enter at the end of a line: the cursor goes to the end of the next line when there is one.
     * Returns false on the last line, where the caller opens a new one.
     */
    public boolean moveToNextLine(){
        // showFormulaAt resets all views and appends the line view at the end of the next panel,
        // which becomes current.
        if(currentIndex<EditViewContainer.getInstance().getChildCount()-1){
            showFormulaAt(currentIndex+1);
            return true;
        }
        return false;
    }

    /**
     * Replays editState through addFormulaView, which rebuilds it as a new Option from the same
     * key, value, index and level; nothing happens when there is no state.
     */
    public void reloadCurrentState(){
        if (editState!=null)
            addFormulaView(editState.key, editState.value, editState.selectedIndex,editState.level);
    }

    /** 取 groupName 对应子组（为 null 时取 root 本身）中 index 处的视图；子组中只返回字符或公式视图。 */
    public static View getChildView(BaseEquationView  root, String groupName, int index) {
        View child2=null;
        if(groupName!=null){
            ViewGroup parent = root.childGroups.get(groupName);
            if (parent != null && index >= 0 && index < parent.getChildCount()) {
                View candidate = parent.getChildAt(index);
                if (candidate instanceof CharacterView) {
                    child2=(CharacterView) candidate;
                } else if(candidate instanceof BaseEquationView){
                    child2=(BaseEquationView) candidate;
                }
            }
        }else{
            // With no group name, any child type is returned, and an index outside the root's
            // children yields null, as ViewGroup.getChildAt does.
            child2=(View) root.getChildAt(index);
        }
        return child2;
    }
    /**
     * Returns the view after index in the named child group, or in root itself when no group has
     * that name (including null). It returns null when index is the last position or beyond.
     */
    public static View getNextChild(BaseEquationView root, String groupName, int index) {
       ViewGroup parent2 = root.childGroups.get(groupName);
        if(parent2==null) parent2=root;
        int nextIndex=index + 1;
        if (nextIndex < parent2.getChildCount()) {
            return parent2.getChildAt(nextIndex);
        }
        return null;
    }
    /** 从右向左扫描字符：括号外只允许标识符、小数点、度数符号、特殊标识与常量，括号内的字符只做配对计数。 */
    public static boolean isValidSegment(CharacterView charView, CharState state) {
        CharSequence text = charView.getText();
        int len = text.length();
        // Characters are read right to left, matching mergeFormulaView's leftward scan, and every
        // character's type is added to state.charTypes whether or not it is inside brackets.
        for (int i = len-1; i >= 0; i--) {
            char c = text.charAt(i);
            CharType type=LatexUtils.classifyChar(c);
            state.charTypes.add(type);
            if(state.count==0){// 不在括号内
                if(LatexUtils.isCloseBracket(c)){// 遇到右括号，记下它与对应左括号并进入括号内
                    state.leftType=c;
                    state.rightType=LatexUtils.matchingOpenBracket(c);
                    state.count++;
                }else if(!(LatexUtils.isIdentPart(c)||
                        c == '.' || LatexUtils.isDegreeMark(c)||
                        LatexUtils.isSpecialIdent(c)||LatexUtils.isConstant(c))){
                    return false; // 非法
                }
            }else{
                if(c==state.leftType){// 同种右括号，嵌套加深
                    state.count++;
                }else if(c==state.rightType){
                    // Only the matching opener lowers the depth, and other bracket kinds inside
                    // are ignored. Scanning (a+b) from the right, ) gives depth 1, a, + and b pass
                    // untested, and ( returns the depth to 0.
                    state.count--;
                }
            }
        }
        // A true result can leave count above 0, and the next call continues from that depth.
        return true;
    }
    /**
     * Zeroes the vertical spacing of each formula view that is a direct child of layout and
     * recurses into that view's named sub-layouts, since nesting is reached only through those
     * fields. The first matching instanceof wins. Views of unlisted types are neither changed nor
     * descended into.
     */
    public static void clearPaddingRecursive(LinearLayout layout) {
        if (layout == null) return;

        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = layout.getChildAt(i);

            // 设置当前 child 的 padding
            if(child instanceof CharacterView||
                    child instanceof LineFormulaView){
                // Characters and line views only have their padding cleared.
                child.setPadding(0, 0, 0, 0);
            }else if (child instanceof LogLayout) {
                LogLayout logLayout = (LogLayout) child;
                logLayout.setMiddleBottomDistance(0);
                logLayout.setUnificationBottomPadding(0);
                clearPaddingRecursive(logLayout.leftRoot);
                clearPaddingRecursive(logLayout.rightRoot);

            } else if (child instanceof LatexFractionView) {
                LatexFractionView fraction = (LatexFractionView) child;
                fraction.setMiddleBottomDistance(0);
                clearPaddingRecursive(fraction.upperLayout);
                clearPaddingRecursive(fraction.lowerLayout);

            } else if (child instanceof LatexPermutationCombinationView) {
                LatexPermutationCombinationView permutation = (LatexPermutationCombinationView) child;
                permutation.setMiddleBottomDistance(0);

                clearPaddingRecursive(permutation.upRoot);
                clearPaddingRecursive(permutation.downRoot);

            } else if (child instanceof FunctionBlock) {
                FunctionBlock functionBlock = (FunctionBlock) child;
                functionBlock.setUnificationBottomPadding(0);
                functionBlock.setMiddleBottomDistance(0);
                clearPaddingRecursive(functionBlock.horizontalRoot);
            } else if (child instanceof SqrtFunctionView) {
                SqrtFunctionView sqrtFunctionView = (SqrtFunctionView) child;
                sqrtFunctionView.setMiddleBottomDistance(0);
                clearPaddingRecursive(sqrtFunctionView.upRoot);
                clearPaddingRecursive(sqrtFunctionView.downRoot);
            } else if (child instanceof LatexIntegral) {
                LatexIntegral latexIntegral = (LatexIntegral) child;
                latexIntegral.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexIntegral.upRoot);
                clearPaddingRecursive(latexIntegral.downRoot);
                clearPaddingRecursive(latexIntegral.rightRoot);
                clearPaddingRecursive(latexIntegral.varRoot);
            }else if (child instanceof LatexFunctionOneView) {
                LatexFunctionOneView latexFunctionOneView = (LatexFunctionOneView ) child;
                latexFunctionOneView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionOneView.upperLayout);
                clearPaddingRecursive(latexFunctionOneView.lowerLayout);
            } else if (child instanceof LatexFunctionTwoView) {
                LatexFunctionTwoView latexFunctionTwoView = (LatexFunctionTwoView ) child;
                latexFunctionTwoView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionTwoView.upRoot);
            } else if (child instanceof LatexFunctionThree) {
                LatexFunctionThree latexFunctionThree = (LatexFunctionThree ) child;
                latexFunctionThree.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionThree.leftRoot);
                clearPaddingRecursive(latexFunctionThree.middleRoot);
                clearPaddingRecursive(latexFunctionThree.rightRoot);
            } else if (child instanceof LatexFunctionFourView) {
                LatexFunctionFourView latexFunctionFourView = (LatexFunctionFourView ) child;
                latexFunctionFourView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionFourView.leftRoot);
                clearPaddingRecursive(latexFunctionFourView.middleRoot);
                clearPaddingRecursive(latexFunctionFourView.rightRoot);
            } else if (child instanceof EquationFunctionView) {
                EquationFunctionView equationFunctionView = (EquationFunctionView ) child;
                equationFunctionView.setMiddleBottomDistance(0);
                clearPaddingRecursive(equationFunctionView.equationLeftRoot);
            } else if (child instanceof LogEquationLayout) {
                LogEquationLayout logEquationView = (LogEquationLayout ) child;
                logEquationView.setMiddleBottomDistance(0);
                clearPaddingRecursive(logEquationView.leftRoot);
            } else if (child instanceof LatexFunctionSevenView) {
                LatexFunctionSevenView latexFunctionSevenView = (LatexFunctionSevenView ) child;
                latexFunctionSevenView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionSevenView.leftRoot);
                clearPaddingRecursive(latexFunctionSevenView.middleRoot);
                clearPaddingRecursive(latexFunctionSevenView.rightRoot);
            }else if (child instanceof LatexFunctionEightView) {
                LatexFunctionEightView latexFunctionEightView = (LatexFunctionEightView ) child;
                latexFunctionEightView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionEightView.leftRoot);
                clearPaddingRecursive(latexFunctionEightView.middleRoot);
                clearPaddingRecursive(latexFunctionEightView.rightRoot);
            }else if (child instanceof NineFunctionView) {
                NineFunctionView nineFunctionView = (NineFunctionView ) child;
                nineFunctionView.setMiddleBottomDistance(0);
                clearPaddingRecursive(nineFunctionView.leftRoot);
                clearPaddingRecursive(nineFunctionView.rightRoot);
            }else if (child instanceof TenFunctionView) {
                TenFunctionView tenFunctionView = (TenFunctionView ) child;
                tenFunctionView.setMiddleBottomDistance(0);
                clearPaddingRecursive(tenFunctionView.rightDownRoot);
                clearPaddingRecursive(tenFunctionView.leftDownRoot);
                clearPaddingRecursive(tenFunctionView.rightUpRoot);
                clearPaddingRecursive(tenFunctionView.leftUpRoot);
            }else if (child instanceof LatexFunctionElevenView) {
                LatexFunctionElevenView latexFunctionElevenView = (LatexFunctionElevenView ) child;
                latexFunctionElevenView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionElevenView.upperLayout);
                clearPaddingRecursive(latexFunctionElevenView.lowerLayout);
            }else if (child instanceof LatexFunctionTwelve) {
                LatexFunctionTwelve latexFunctionTwelve = (LatexFunctionTwelve ) child;
                latexFunctionTwelve.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionTwelve.rightDownRoot);
                clearPaddingRecursive(latexFunctionTwelve.leftDownRoot);
                clearPaddingRecursive(latexFunctionTwelve.rightUpRoot);
                clearPaddingRecursive(latexFunctionTwelve.leftUpRoot);
            }else if (child instanceof LatexFunctionThirteenView) {
                LatexFunctionThirteenView latexFunctionThirteenView = (LatexFunctionThirteenView ) child;
                latexFunctionThirteenView.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexFunctionThirteenView.leftRoot);
            }else if (child instanceof OneOpLayout) {
                OneOpLayout oneOpLayout = (OneOpLayout ) child;
                oneOpLayout.setUnificationBottomPadding(0);
                oneOpLayout.bottomOffset = 0;
                oneOpLayout.setMiddleBottomDistance(0);
                clearPaddingRecursive(oneOpLayout.horizontalRoot);
            }else if (child instanceof LnLayout) {
                LnLayout latexLnLayout = (LnLayout ) child;
                latexLnLayout.setUnificationBottomPadding(0);
                latexLnLayout.setMiddleBottomDistance(0);
                clearPaddingRecursive(latexLnLayout.horizontalRoot);
            }else if (child instanceof PowerBlock) {
                PowerBlock powerView = (PowerBlock) child;
                powerView.bottomOffset = 0;
                powerView.setUnificationBottomLeftPadding(0);
                powerView.setMiddleBottomDistance(0);
                clearPaddingRecursive(powerView.leftRoot);
                clearPaddingRecursive(powerView.rightRoot);
            }else if (child instanceof LcmGcdFormulaView) {
                LcmGcdFormulaView lcmGcdFormulaView = (LcmGcdFormulaView ) child;
                lcmGcdFormulaView.setUnificationBottomPadding(0);
                // LcmGcd views copy their own bottom margin onto both root layouts' bottom margins
                // before the recursion clears inside them.
                int bottomPadding=lcmGcdFormulaView.getBottomMargin();
                LinearLayout.LayoutParams leftParams=(LinearLayout.LayoutParams)lcmGcdFormulaView.leftRoot.getLayoutParams();
                leftParams.bottomMargin=bottomPadding;
                LinearLayout.LayoutParams rightParams=(LinearLayout.LayoutParams)lcmGcdFormulaView.rightRoot.getLayoutParams();
                rightParams.bottomMargin=bottomPadding;
                lcmGcdFormulaView.setMiddleBottomDistance(0);
                clearPaddingRecursive(lcmGcdFormulaView.leftRoot);
                clearPaddingRecursive(lcmGcdFormulaView.rightRoot);
            }else if (child instanceof UserFunctionView) {
                UserFunctionView userFunctionView = (UserFunctionView ) child;
                // User function and statistic views adjust their own spacing and are not descended
                // into here.
                userFunctionView.resetBottomSpacing();
            }else if (child instanceof StatisticView) {
                StatisticView statisticView = (StatisticView ) child;
                statisticView.applyBottomSpacing();
            }else if (child instanceof LimitFormulaView) {
                // 极限视图无需清除间距
            }else if (child instanceof AbsoluteValueView) {
                AbsoluteValueView absoluteValueView = (AbsoluteValueView ) child;
                absoluteValueView.bottomOffset = 0;
                absoluteValueView.setMiddleBottomDistance(0);
                clearPaddingRecursive(absoluteValueView.horizontalRoot);
            }
        }
    }

    /**
     * Returns the index of the bracket that closes the one at startIndex, or -1 when no match
     * exists or the view is not a single-character {, [ or (. All three kinds are counted, and a
     * match needs a closer of the opening kind with every count back at zero. For example, ( [ ] )
     * from 0: ] brings square to 0 and ) brings round to 0, giving 3.
     */
    public static int findClosingBracket(ViewGroup parent, int startIndex, View openBracketView) {
        if (!(openBracketView instanceof CharacterView)) return -1;

        CharacterView openBracket = (CharacterView) openBracketView;
        String openText = openBracket.getText().toString();

        // The opener and closer strings line up, with 0 for braces, 1 for square and 2 for round
        // brackets, so one index serves both.
        int openBracketIndex = "{[(".indexOf(openText);
        if (openText.length() != 1 || openBracketIndex < 0) return -1;

        int[] counts = new int[3];
        counts[openBracketIndex] = 1;
        for (int i = startIndex + 1; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof CharacterView) {
                CharacterView charView = (CharacterView) view;
                String text = charView.getText().toString();
                int openIndex = "{[(".indexOf(text);
                if (openIndex >= 0) counts[openIndex]++;

                int closeIndex = "}])".indexOf(text);
                if (closeIndex >= 0) {
                    counts[closeIndex]--;
                    // A closer of another kind only changes its own count. For example, ( ] ) from
                    // 0 gives -1, because the square count stays at -1 when ) arrives.
                    if (closeIndex == openBracketIndex && counts[0] == 0 && counts[1] == 0 && counts[2] == 0) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Restyles an existing formula view from a freshly created one of the same type. The view's
     * class picks a MathFormula, Helpers.createFormulaView builds a new level-1 view for it, and
     * copyStyleFrom copies colours, images and backgrounds position by position. Views that are
     * not BaseEquationView, or that match no listed type, are left unchanged.
     */
    public static void applyFormulaType(Context context, View view) {

        if(!(view instanceof BaseEquationView)) return;

        MathFormula formula = null;
        BaseEquationView target = (BaseEquationView) view;

        // The first matching instanceof wins, so the order matters for any listed type that
        // extends another; FunctionBlock maps to Sin.
        if (target instanceof SqrtFunctionView) {
            formula = MathFormula.Sqrt;
        } else if (target instanceof LatexIntegral) {
            formula = MathFormula.Integ;
        } else if (target instanceof IndefiniteIntegralView) {
            formula = MathFormula.Uinteg;
        } else if (target instanceof DiffBlock) {
            formula = MathFormula.Diff;
        } else if (target instanceof SumView) {
            formula = MathFormula.Sum;
        } else if (target instanceof ProductBlock) {
            formula = MathFormula.Prod;
        } else if (target instanceof LimitFormulaView) {
            formula = MathFormula.Lim;
        } else if(target instanceof  LatexFunctionOneView){
            formula=MathFormula.Equation1;
        }else if(target instanceof  LatexFunctionTwoView){
            formula=MathFormula.Equation2;
        }else if(target instanceof  LatexFunctionThree){
            formula=MathFormula.Equation3;
        }else if(target instanceof  LatexFunctionFourView){
            formula=MathFormula.Equation4;
        }else if(target instanceof  EquationFunctionView){
            formula=MathFormula.Equation5;
        }else if(target instanceof  LogEquationLayout){
            formula=MathFormula.Equation6;
        }else if(target instanceof  LatexFunctionSevenView){
            formula=MathFormula.Equation7;
        }else if(target instanceof  LatexFunctionEightView){
            formula=MathFormula.Equation8;
        }else if(target instanceof  NineFunctionView){
            formula=MathFormula.Equation9;
        }else if(target instanceof  TenFunctionView){
            formula=MathFormula.Equation10;
        }else if(target instanceof  LatexFunctionElevenView){
            formula=MathFormula.Equation11;
        }else if(target instanceof  LatexFunctionTwelve){
            formula=MathFormula.Equation12;
        }else if(target instanceof  LatexFunctionThirteenView){
            formula=MathFormula.Equation13;
        }else if (target instanceof LatexFractionView) {
            formula = MathFormula.Fraction;
        } else if (target instanceof AbsoluteValueView) {
            formula = MathFormula.AbsoluteValue;
        } else if (target instanceof PowerBlock) {
            formula = MathFormula.Power;
        } else if (target instanceof LogLayout) {
            formula = MathFormula.Log;
        }else if (target instanceof LnLayout) {
            formula = MathFormula.Ln;
        }else if (target instanceof FactorialFunctionView) {
            formula = MathFormula.Factorial;
        }else if (target instanceof Factorial2FunctionView) {
            formula = MathFormula.Factorial2;
        }else if (target instanceof LogLayout) {
            formula = MathFormula.Log;
        }else if (target instanceof FunctionBlock) {
            formula = MathFormula.Sin;
        }else if (target instanceof LatexPermutationCombinationView) {
            formula = MathFormula.Permutation;
        }else if (target instanceof LcmGcdFormulaView) {
            formula = MathFormula.Lcm;
        }else if (target instanceof VectorFormulaView) {
            formula = MathFormula.Vector;
        }else if (target instanceof StatisticView) {
            formula = MathFormula.Statistic;
        }else if (target instanceof UserFunctionView) {
            formula = MathFormula.UserFunc;
        }
        if(formula!=null) {
            Object functionBean = null;
            int level = 1;
            // User function views pass their function bean and statistic views pass the string
            // NotCheck; all other types pass null.
            if (view instanceof UserFunctionView) {
                functionBean = ((UserFunctionView) view).getFunctionBean();
            }
            if (view instanceof StatisticView) {
                functionBean = "NotCheck";
            }
            BaseEquationView latexView = Helpers.createFormulaView(context, formula, functionBean, level);
            Deque<Integer> path = new ArrayDeque<>();
            // An empty path starts the walk at the roots of both trees.
            copyStyleFrom(context, view, path, latexView);
        }
    }

    /**
     * 按 path 在新视图树中取对应节点，把它的文字颜色、图片与背景拷到旧树的当前节点上，并递归处理子视图。
     *
     * @param context  递归时传递的 Context
     * @param oldRoot  旧树中当前处理的节点
     * @param path     当前节点在树中的相对路径（递归期间维护）
     * @param newRoot  新视图树的根（结构与旧树对齐）
     */
    public static void copyStyleFrom(Context context, View oldRoot, Deque<Integer> path, View newRoot) {
        // 取出新树中与当前 path 对应的节点
        View newView = newRoot;
        // Walks path from the new tree's root, one child index per level in insertion order; for
        // example, path 1,0 takes child 1 of newRoot and then that child's child 0. A level that
        // cannot be followed leaves newView null, so nothing is copied to this node, but its
        // children are still visited.
        if (!path.isEmpty()) {
            Integer[] indices = path.toArray(new Integer[0]);
            for (int i = 0; i < indices.length; i++) {
                if (newView instanceof ViewGroup && indices[i] <= ((ViewGroup) newView).getChildCount()) {
                    newView = ((ViewGroup) newView).getChildAt(indices[i]);
                } else {
                    newView = null; // 不对齐/越界
                    break;
                }
            }
        }
        // 叶子节点：把新节点的文字颜色或图片拷到旧节点
        if (oldRoot instanceof TextView && newView instanceof TextView) {
            ((TextView) oldRoot).setTextColor(((TextView) newView).getTextColors());
        } else if (oldRoot instanceof ImageView && newView instanceof ImageView) {
            ((ImageView) oldRoot).setImageDrawable(((ImageView) newView).getDrawable());
            ((ImageView) oldRoot).setImageTintList(((ImageView) newView).getImageTintList());
        }
        // Backgrounds are copied for any node type, but only when the new node has one; otherwise
        // the old node keeps its own.
        if (newView != null && newView.getBackground() != null) {
              oldRoot.setBackground(newView.getBackground());
        }

        // ViewGroup 递归：用 path 保证“位置路径”在新旧树之间等价
        if (oldRoot instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) oldRoot;
            // path works as a stack: each child index is pushed before the recursive call and
            // popped after it, so it again holds the current node's position once the call
            // returns.
            for (int i = 0; i < g.getChildCount(); i++) {
                path.add(i);
                copyStyleFrom(context, g.getChildAt(i), path, newRoot);
                path.removeLast();
            }
        }
    }

    /**
     * 对 root 及其各层子容器重新套用公式样式，并把其中的 {@link CharacterView} 设为 {@code text_color}。
     *
     * @param root 根容器
     * @param context 用于获取资源的 {@link Context}
     **/
    public static void applyThemeColor(ViewGroup root, Context context) {
        // applyFormulaType runs on root, and on each nested group, before the CharacterView
        // colours at that level are set. As a result, every CharacterView reached ends on
        // text_color, even though copyStyleFrom also writes text colours.
        applyFormulaType(context, root);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof CharacterView) {
                ((CharacterView) child).setTextColor(context.getResources().getColor(R.color.text_color));
            } else if (child instanceof ViewGroup) {
                applyFormulaType(context, child);
                applyThemeColor((ViewGroup) child, context);
            }
        }
    }



}
