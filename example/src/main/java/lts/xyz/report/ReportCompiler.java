package lts.xyz.report;

import java.io.File;

import net.sf.jasperreports.engine.JasperCompileManager;

/**
 * Build step: compiles every report design (.jrxml) of a folder to the .jasper file beside it.
 */
public class ReportCompiler {

	public static void main(String[] args) throws Exception {
		// args[0] must name an existing folder; listFiles gives null otherwise, and the loop then
		// throws.
		File[] designs = new File(args[0]).listFiles((dir, name) -> name.endsWith(".jrxml"));
		for (File design : designs) {
			// The $ anchors the swap to the ending: "a.jrxml" becomes "a.jasper".
			String target = design.getPath().replaceAll("\\.jrxml$", ".jasper");
			JasperCompileManager.compileReportToFile(design.getPath(), target);
		}
	}
}
