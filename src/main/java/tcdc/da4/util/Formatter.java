package tcdc.da4.util;

import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tcdc.common.util.URIUtils;
import tcdc.da4.beans.job.Job;
import tcdc.da4.beans.rules.MutableURI;
import tcdc.da4.beans.rules.SingleDirectoryRule;

public class Formatter {

    /** Pattern to determine if path contains a drive letter between back slashes */
    private static Pattern backSlashPattern = Pattern.compile("\\\\\\w:\\\\", Pattern.CASE_INSENSITIVE);
    /** Pattern to determine if path contains a drive letter between forward slashes */
    private static Pattern forwardSlashPattern = Pattern.compile("/(\\w:/)", Pattern.CASE_INSENSITIVE);
    /** Pattern to determine if the path is of windows drive letter format */
    private static Pattern windowsDriveLetterPath = Pattern.compile("(?<!\\w)\\w:/", Pattern.CASE_INSENSITIVE);
    /** Pattern to determine if path contains a UNC string "/\\HOST\ShareName" */
    private static Pattern uncPattern = Pattern.compile("/\\\\\\\\\\w+\\\\\\w+", Pattern.CASE_INSENSITIVE);

    public static String getTime(long milliseconds) {
        long time = milliseconds / 1000;
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = (time / 60 / 60) % 24;
        long days = time / 60 / 60 / 24;
        String result = "";

        if (seconds > 0)
            result += seconds + "s";
        if (minutes > 0)
            result = minutes + "m" + (result != "" ? " " : "") + result;
        if (hours > 0)
            result = hours + "h" + (result != "" ? " " : "") + result;
        if (days > 0)
            result = days + "d" + (result != "" ? " " : "") + result;
        if (result == "")
            result = "0s";

        return result;
    }

    public static String getTextForDestinations(Job job) {
        Collection destinations = job.getDestinations();
        String text = "";

        Iterator iterator = destinations.iterator();
        while (iterator.hasNext()) {
            MutableURI destination = (MutableURI) iterator.next();
            String path = destination.getPath();

            text += formatPath(path);
            if (iterator.hasNext())
                text += ", ";
        }

        return text;
    }

    public static String getTextForRules(Job job) {
        String text = "";
        Collection rules = job.getRules();
        Iterator iterator = rules.iterator();

        while (iterator.hasNext()) {
            SingleDirectoryRule rule = (SingleDirectoryRule) iterator.next();
            String path = rule.getDirectory().getPath();

            text += formatPath(path);
            if (iterator.hasNext())
                text += ", ";
        }

        return text;
    }

    /**
     * Checks the path for any incorrect format and corrects it. If no
     * modifications were made, the same path is returned.
     * 
     * @param path
     *            The path to correct.
     * @return A path which is correctly formatted.
     */
    public static String formatPath(String path) {
        if (path == null)
            return "";

        // UNC paths are converted to smb URI strings
        if (URIUtils.isUNCPath(path)) {
            return URIUtils.getSmbURIString(path);
        }

        // Patterns for incorrectly formatted paths
        if (backSlashPattern.matcher(path).find() || forwardSlashPattern.matcher(path).find() || uncPattern.matcher(path).find())
            path = path.substring(1);

        if (windowsDriveLetterPath.matcher(path).find())
            path = path.replace('/', '\\');

        return path;
    }

    public static String format(String path) {
        boolean replaced = false;

        if (path.contains("ftp://")) {
            Pattern p = Pattern.compile("ftp://[\\w\\S]+");
            Matcher m = p.matcher(path);
            if (m.find()) {
                String group = m.group();
                group = group.replace("%20", " ");
                path = m.replaceFirst(group);

                replaced = true;
            }
        }

        if (path.contains("smb://")) {
            Pattern p = Pattern.compile("smb://[\\w\\S]+");
            Matcher m = p.matcher(path);
            if (m.find()) {
                String group = m.group();
                try {
                    URI uri = new URI(group);
                    String result = URIUtils.getSmbURIString(uri);

                    path = m.replaceFirst(result);
                    replaced = true;
                } catch (Exception e) {
                }
            }
        }

        Matcher m = forwardSlashPattern.matcher(path);
        if (m.find()) {
            path = m.replaceFirst(m.group(1));
        }

        if (replaced)
            return path;
        else
            return formatPath(path);
    }
}
