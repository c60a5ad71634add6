/*
 * Holds the static parent frame for JOptionPane dialogs, shared plugin and file selection state,
 * and a helper that refills a combo box with numbered entries. The constructor only stores its
 * frame in a static field, so every dialog uses the frame of the last global built.
 */
package common;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

@SuppressWarnings("unused")
public class global {

	private static JFrame win;

	public static Object[][] plugins;
	public static String[] pluginList;
	public static int selectPlugin;
	public static String[] selectFile;

	public global(JFrame parent){
		win=parent;
	}

	/**
	 * A null type acts as "none"; "option" returns true only for Yes (index 0), so No or closing
	 * the dialog gives false; an unknown type shows nothing and returns true.
	 */
	public static boolean msg(Object info, String type){
		if (type==null) type="none";
		boolean result=true;
		if (type.equals("none")) JOptionPane.showMessageDialog(win, info, "Message", JOptionPane.INFORMATION_MESSAGE);
		if (type.equals("error")) JOptionPane.showMessageDialog(win, info, "Error", JOptionPane.ERROR_MESSAGE);
		if (type.equals("option")) result=JOptionPane.showConfirmDialog(win, info, "Question", JOptionPane.YES_NO_OPTION)==0;
		return result;
	}
	
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void setComboModel(JComboBox model,int count,boolean reselect, String[] names){
        model.setEnabled(true);
        String[] list=new String[count];
		for (int i=0;i<count;i++){
			list[i]=i+"";
			if (names!=null && i<names.length) list[i]+=": "+names[i];
		}
		if (list.length==0) list=new String[]{"0"};
		if (list.length==1) model.setEnabled(false);
		int select=0;
		// The index is read from the old model before setModel, so the selection is kept only when
		// reselect is set and it is still in the new list.
		if (reselect && model.getSelectedIndex()<list.length && model.getSelectedIndex()!=-1) select=model.getSelectedIndex();
		model.setModel(new DefaultComboBoxModel<>(list));
		model.setSelectedIndex(select);
	}
	
}
