/*
 * Development tool run through main: it walks the android/assets tree under the working directory
 * and builds one Group per folder holding its file names. It then writes core/src/<package
 * path>/R.java, where each folder becomes a nested static class and each file becomes a String
 * constant holding its path relative to assets.
 */
package com.elrotro.mgarden.R;

import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * 在开发阶段自动创建R文件(自动识别文件夹层级和文件名)
 */
public class CreateR {
    private String RFilePath;
    private String assetPath;
    private String rootPath;
    private String packName;

    public static void main(String[] args) {
        new CreateR().start();
    }

    public void start() {
        rootPath = System.getProperty("user.dir") + "/";
        assetPath = rootPath + "/android/assets";
        packName = getClass().getPackage().getName();
        RFilePath = rootPath + "core/src/" + packName.replace(".", "/") + "/R.java";
        Group root = new Group("R");
        getFiles(root, new File(assetPath));
        writeFiles(root);
    }

    private void writeFiles(Group group) {
        String head = "package " + packName + ";\n";
        String info = "\n/** 此文件为自动生成，请勿随意手动修改 */";
        String body = head + info + group.toString();
        try {
            FileOutputStream os = new FileOutputStream(new File(RFilePath));
            os.write(body.getBytes(), 0, body.getBytes().length);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFiles(Group group, File parent) {
        File[] fs = parent.listFiles();
        // Sorting keeps the generated order the same between runs, whatever order the file system
        // lists entries in.
        java.util.Arrays.sort(fs);
        for (File f : fs) {
            String fileName = f.getName();
            if (f.isDirectory()) {
                Group g = new Group(fileName);
                group.addGroup(g);
                getFiles(g, f);
            } else {
                group.addFile(fileName);
            }
        }
    }

    /**
     * Counter shared by every Group, so the printed listing numbers files consecutively across
     * folders.
     */
    private int index;

    private class Group {
        private Group parent;
        private Array<Group> groups = new Array<>();
        private Array<String> fileNames = new Array<>();
        private String space = "";
        private String name;

        public Group(String dirName) {
            this.name = dirName;
        }

        @Override
        public String toString() {
            String fileString = "";
            for (String fileName : fileNames) {
                // Dropping the leading slash makes paths relative: file a.png in folder images
                // gives /images/a.png, then images/a.png.
                String outPath = (outPath() + "/" + fileName).substring(1);
                // Java identifiers cannot start with a digit, so 1-bg.png becomes R1-bg.png and
                // then constant R1_BG_PNG after upper-casing and replacing dots and hyphens.
                fileName = Character.isDigit(fileName.charAt(0)) ? "R" + fileName : fileName;
                fileString += space + "\tpublic static final String " + fileName.toUpperCase(Locale.ENGLISH).replace(".", "_").replace("-", "_") + " = \"" + outPath + "\";\n";
                System.out.println(">> " + (++index) + " <<------- " + outPath);
            }
            String groupString = "";
            for (Group g : groups) {
                groupString += g.toString();
            }
            // The root group is named R, so it becomes the top-level class; each folder becomes a
            // static nested class indented one more tab per level.
            String s = name.equals("R") ? "public class " : "public static class ";
            return "\n" + space + s + name + " {\n" + fileString + groupString + space + "}\n";
        }

        private void addGroup(Group g) {
            groups.add(g);
            g.parent = this;
            g.space = space + "\t";
        }

        private void addFile(String fileName) {
            fileNames.add(fileName);
        }

        private String outPath() {
            // The root contributes nothing, so paths start at its child folders.
            return (parent == null ? "" : parent.outPath() + "/" + name);
        }
    }

}
