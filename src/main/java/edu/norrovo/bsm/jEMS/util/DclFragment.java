package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.DclWorkspacePanel;

import javax.swing.JTextArea;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DclFragment {

        private static final Logger log = Logger.getLogger(DclFragment.class.getName());

        static {
                // The log level comes from the user's LOGGING_LEVEL setting when the class loads.
                // log4j's Level.toLevel falls back to DEBUG for a value it does not recognise.
                log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
        }


        /**
        * cbSkeleton - This function inserts the basic control block skeleton into the DclWorkspace.
        */
        public static void cbSkeleton(DclWorkspacePanel workspace)
        {
                //Add CB skeleton code
                String s;
                workspace.getCodeDocument();
                s = "/*\n";
                s+="******************************************************************************\n";
                s+="*\tCB FULL NAME:\n";
                s+="*\tPROGRAMMER:\n";
                s+="*\tCREATED DATE:\n";
                s+="*\tDESCRIPTION:\n";
                s+="*\n";
                s+="*\tINPUT:\n";
                s+="*\tOUTPUT:\n";
                s+="*\n";
                s+="*\tACTIVATED BY:\n";
                s+="*\tCONTROLS:\n";
                s+="*\n";
                s+="*\tCHANGE LOG:\n";
                s+="*\tDATE\tWHO\tWHAT\n";
                s+="*\t---------------------------------------------------------------------------\n";
                s+="*\n";
                s+="********************************************************************************\n";
                s+="*/\n\n";
                s+="activate(){} // End activate\n\n";
                s+="resume(){} // End resume\n\n";
                s+="main()\n{\n\n} // End main\n\n";
                s+="deactivate(){} // End deactivate\n\n";
                s+="shutdown(){} // End shutdown\n";

                // The whole header and the five entry points go in as one insert at the caret, and
                // the caret is not moved afterwards.
                insertString(workspace, s);

        }

        /**
         * ifSkeleton - This function inserts the basic if structure into the DclWorkspace.
         * @param workspace DCL workspace to which the IF skeleton should be added.
         * @param tabStops Number of indention tabstops to add
         */
        public static void ifSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                // The first line carries no tabs because it goes in at the caret, after whatever
                // indentation is already on that line. Only the following lines are indented by
                // tabStops.
                String s;
                s = "if()\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\t\n";
                s+=insertTabs(tabStops) + "} // End if";

                // The caret is captured before the insert so the offset below is measured from
                // where the fragment starts.
                int oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                insertString(workspace, s);
                // Offset 3 skips "if(" and leaves the caret between the parentheses, ready for the
                // condition. It depends on the fragment starting with "if()".
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos + 3);

        }

        /**
         * ifElseSkeleton - This function inserts the basic if/else structure into the DclWorkspace.
         * @param workspace DCL workspace to which the IF/ELSE skeleton should be added.
         * @param tabStops Number of indention tabstops to add
         */
        public static void ifElseSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                String s;
                s = "if()\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\t\n";
                s+=insertTabs(tabStops) + "} // End if\n";
                s+=insertTabs(tabStops) +"else\n";
                s+=insertTabs(tabStops) +"{\n";
                s+=insertTabs(tabStops) +"\t\n";
                s+=insertTabs(tabStops) +"} // End else";

                int oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                insertString(workspace, s);
                // As in ifSkeleton, offset 3 puts the caret inside "if()", because the fragment
                // starts with the same text.
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos + 3);

        }

        /**
        * forSkeleton - This function inserts the basic for loop structure into the DclWorkspace.
         * @param workspace DCL workspace to which the for skeleton should be added.
         * @param tabStops Number of indention tabstops to add
        */
        public static void forSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                String s;
                s = "for(;;)\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\t\n";
                s+=insertTabs(tabStops) + "} // End for-loop";

                int oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                insertString(workspace, s);
                // Offset 4 skips "for(" and puts the caret before the first ';', in the init
                // clause. Changing the "for(;;)" prefix needs this number changed too.
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos + 4);

        }

        /**
         * whileSkeleton - This function inserts the basic while structure into the DclWorkspace.
         * @param workspace DCL workspace to which the while loop skeleton should be added.
         * @param tabStops Number of indention tabstops to add
         */
        public static void whileSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                String s;
                s = "while()\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\t\n";
                s+=insertTabs(tabStops) + "} // End while-loop";

                int oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                insertString(workspace, s);
                // Offset 6 skips "while(" and puts the caret between the parentheses.
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos + 6);
        }

        /**
         * doWhileSkeleton - This function inserts the basic do/while structure into the DclWorkspace.
        * @param workspace DCL workspace to which the do/while loop skeleton should be added.
        * @param tabStops Number of indention tabstops to add
         */
        public static void doWhileSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                String s;
                s = "do\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\t\n";
                s+=insertTabs(tabStops) + "} while();\n";


                int oldCaretPos;

                insertString(workspace, s);
                oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                // This reads the caret after the insert, so it relies on the caret having moved to
                // the end of the inserted text. Stepping back 3 characters past "\n", ";" and ")"
                // puts it inside the "while()" parentheses.
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos - 3);

        }


        /**
        * switchSkeleton - This function inserts the basic switch/case statement structure into the DclWorkspace.
        * @param workspace DCL workspace to which the switch/case loop skeleton should be added.
        * @param tabStops Number of indention tabstops to add
        */
        public static void switchSkeleton(DclWorkspacePanel workspace, int tabStops)
        {
                String s;
                // Unlike the other skeletons, the caret target here is inside the first case, not
                // after the keyword.
                s = "switch\n";
                s+=insertTabs(tabStops) + "{\n";
                s+=insertTabs(tabStops) + "\tcase()\n";
                s+=insertTabs(tabStops) + "\t{\n";
                s+=insertTabs(tabStops) + "\t\t\n";
                s+=insertTabs(tabStops) + "\t\tbreak;\n";
                s+=insertTabs(tabStops) + "\t} // End case\n";
                s+=insertTabs(tabStops) + "\tcase()\n";
                s+=insertTabs(tabStops) + "\t{\n";
                s+=insertTabs(tabStops) + "\t\t\n";
                s+=insertTabs(tabStops) + "\t\tbreak;\n";
                s+=insertTabs(tabStops) + "\t} // End case\n";
                s+=insertTabs(tabStops) + "\tdefault\n";
                s+=insertTabs(tabStops) + "\t{\n";
                s+=insertTabs(tabStops) + "\t\t\n";
                s+=insertTabs(tabStops) + "\t\tbreak;\n";
                s+=insertTabs(tabStops) + "\t} // End default\n";
                s+=insertTabs(tabStops) + "} // End switch";


                int oldCaretPos = workspace.getCodeTextPane().getCaretPosition();
                insertString(workspace, s);
                // The offset lands inside the first "case()" parentheses. It counts "switch\n"
                // (7), the tabs plus "{\n" (tabStops + 2), then the tabs plus "\tcase(" (tabStops
                // + 6). With tabStops 2 that is oldCaretPos + 19.
                workspace.getCodeTextPane().setCaretPosition(oldCaretPos + 2 * tabStops + 15);

        }

        /**
        * userFunctionSkeleton - This function inserts the basic user defined function skeleton structure into the DclWorkspace.
        */
        public static void userFunctionSkeleton(DclWorkspacePanel workspace)
        {
                String s;
                s = "/*\n";
                s+="******************************************************************************\n";
                s+="* FUNCTION NAME:\t\n";
                s+="*\n";
                s+="* DESCRIPTION:\t\t\n";
                s+="*\n";
                s+="* ARGUMENTS:\t\t\n";
                s+="*\n";
                s+="* RETURNS:\t\t\t\n";
                s+="*\n";
                s+="* NOTES:\t\t\t\n";
                s+="*\n";
                s+="******************************************************************************\n";
                s+="*/\n";
                s+="returnVariableType functionName(arguments)\n";
                s+="{\n\n";
                s+="\t// Local Variable Declaration\n\t\n";
                s+="} // End UserFunction\n";

                // The function skeleton is inserted at the caret with no indentation, and the
                // caret is left where the insert puts it.
                insertString(workspace, s);

        }

        /**
         * insertTabs - This function returns a string which contains tabStops number of tab characters.
         * @param tabStops Number of tabs to insert into the string.
         * @return All the tab characters requested.
        */
        private static String insertTabs(int tabStops)
        {
                String tabs;
                tabs = "";
                // Zero or a negative tabStops yields an empty string, so no indentation is added.
                for (int t=0; t< tabStops; t++)
                {
                        tabs+="\t";
                }

                return tabs;
        }

        // textAreaCode - reference to the JTextArea widget
        // caretPosition - The position to start inserting text at.
        // code - String to place into the text area
        public static void insertBuiltInFunction(JTextArea textAreaCode, int caretPosition, String code)
        {

                // Inserts at the position the caller gives rather than at the caret, and with no
                // style attributes, unlike insertString.
                textAreaCode.insert(code, caretPosition);

        }

        /**
        * insertString - This function will insert a string into the DCL Workspace text. It inserts using the currentAttributeSet.
        * @param s String to place into the Codetext window
        */
        private static void insertString(DclWorkspacePanel workspace, String s)
        {
                // Text is always inserted at the current caret, so every skeleton lands where the
                // user is typing.
                int CP = workspace.getCodeTextPane().getCaretPosition();

                AbstractDocument docCode = workspace.getCodeDocument();

                // On a bad position the fragment is dropped and only logged. Callers that then
                // move the caret get no signal that nothing was inserted.
                try {
                        // Going through the document with the current attribute set keeps the
                        // inserted code in the workspace's active style.
                        docCode.insertString(CP, s, workspace.getCurrentAttributeSet());
                } catch (BadLocationException ex) {
                        log.error("Bad Location Exception in" + workspace.toString());
                }
        }


}
