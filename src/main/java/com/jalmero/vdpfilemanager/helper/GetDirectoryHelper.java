/*
 * Lists and searches folders on external storage as FileManagerItem rows, and builds the
 * breadcrumb data for the toolbar. The listing constructor works on a new thread: it reads the
 * directory given by a path relative to the storage root and renames files with unsafe characters.
 * It then derives the folder name, the " > " chain and the path elements, and hands all of it to
 * the listener from that thread. startSearchFiles instead walks the whole storage tree on the
 * caller's thread. Both fill the same mAlFileManagerItems list, and item paths are kept relative
 * to the storage root.
 */
package com.jalmero.vdpfilemanager.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.jalmero.vdpfilemanager.model.DirectoryPathElement;
import com.jalmero.vdpfilemanager.model.FileManagerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GetDirectoryHelper {

    /**
     * Relative paths are cut from full ones with substring(length + 1), which drops this root and
     * the "/" after it, so the root followed by "/Music" becomes "Music".
     */
    private String mExtStorageDirectory = "" + Environment.getExternalStorageDirectory(); // Путь к корневой папке внешней памяти

    private String mCurrentFolder;  // Хранит текущую директорию
    private String mCurrentChain; //Хранит путь к текущей директории (между папками стоит ">")
    private String mParentPath; // Полный путь к родительской папке

    /**
     * Filled by the listing thread or by searches, and handed out as this same list object.
     */
    private ArrayList<FileManagerItem> mAlFileManagerItems = new ArrayList<>();
    private ArrayList<DirectoryPathElement> mAlDirectoryPathElements = new ArrayList<>();

    private OnGetFileManagerItemsListener onGetFileManagerItemsListener;

    private Context mContext;

    public interface OnGetFileManagerItemsListener {
        void onGetFileManagerItems(ArrayList<FileManagerItem> alFileManagerItems, boolean isFirstRun,
                                   String currentFolder, String currentChain, String parentPath,
                                   boolean isEnoughInfo, boolean isOpeningDirectoryAfterDownload,
                                   String fileName, String path,
                                   ArrayList<DirectoryPathElement> alDirectoryPathElements);
    }

    /**
     * Starts no thread and keeps no context or listener, so startSearchFiles is what fills the
     * list of such an instance.
     */
    public GetDirectoryHelper(String path) {
        mAlFileManagerItems = new ArrayList<>();
    }

    /**
     * Returns at once, and the listener fires later on the worker thread, so it must post any view
     * changes to the main thread. The flags and fileName are only passed back through the
     * listener.
     */
    public GetDirectoryHelper(final String path, Context context,
                              OnGetFileManagerItemsListener listener, final boolean isFirstRun,
                              final boolean isEnoughInfo, final boolean isOpeningDirectoryAfterDownload,
                              final String fileName) {
        this.onGetFileManagerItemsListener = listener;
        this.mContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // path is relative to the storage root, and an empty path lists the root itself.
                // listFiles returns null for a missing or unreadable directory; the item list then
                // stays empty while the breadcrumbs are still built.
                File filePath = new File(Environment.getExternalStorageDirectory() +  "/" + path);
                File[] listFile;
                listFile = filePath.listFiles();

                if (listFile != null) {
                    for (int i = 0; i < listFile.length; i++) {
                        File file = listFile[i];
                        if (!file.isDirectory()) {
                            // Renames the file on disk before it is listed, and lists it under the
                            // name it has then.
                            file = removeUnsafeCharacters(file);

                            Uri fileUri = Uri.fromFile(file);
                            // Получить расширение файла из его Uri
                            String extension;
                            if (!fileUri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
                                extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
                                mAlFileManagerItems.add(new FileManagerItem(file.getName(), file.lastModified(),
                                        file.getPath(), file.getPath().substring(mExtStorageDirectory.length() + 1),
                                        extension));
                            }

                        } else {
                            // Добавить папку в список файлов
                            mAlFileManagerItems.add(new FileManagerItem(file.getName(), file.lastModified(),
                                    file.getPath(), file.getPath().substring(mExtStorageDirectory.length() + 1), "folder"));
                        }
                    }
                }
                // These values are computed after the loop and describe the listed directory: for
                // path "Music/Rock" the folder is "Rock", the chain is "HOME > MUSIC > ROCK", and
                // the parent path is that directory's full path.
                mCurrentFolder = getFolderName(path);
                mCurrentChain = getCurrentChain(filePath.getPath().substring(mExtStorageDirectory.length()), path);
                mAlDirectoryPathElements = getDirectoryPathElements(filePath);
                mParentPath = Environment.getExternalStorageDirectory().toString() +  "/" + path;

                onGetFileManagerItemsListener.onGetFileManagerItems(mAlFileManagerItems,  isFirstRun,
                        mCurrentFolder, mCurrentChain, mParentPath, isEnoughInfo,
                        isOpeningDirectoryAfterDownload, fileName, path, mAlDirectoryPathElements);
            }
        }).start();
    }

    // Удалить недопустимые символы в названиях файлов
    private File removeUnsafeCharacters(File currentFile) {
        String currentFileName = currentFile.getName();
        // Only ', !, * and ~ are removed, and a name without them is left untouched. If the clean
        // name is taken by another file, or renaming fails, the file keeps its name.
        if (currentFile.getName().contains("'") || currentFile.getName().contains("!")
                || currentFile.getName().contains("*") || currentFile.getName().contains("~")) {
            // For example, "it's!.mp3" becomes "its.mp3".
            String newFileName = currentFileName.replace("'", "")
                    .replace("!", "")
                    .replace("*", "")
                    .replace("~", "");

            File oldFileNamePath = new File(currentFile.getPath());
            // The parent path is found by cutting the name off the end of the full path, which
            // keeps its trailing "/".
            File newFileNamePath = new File(currentFile.getPath()
                    .substring(0, currentFile.getPath().length() - currentFile.getName().length())
                    + newFileName);

            if (!newFileNamePath.exists() && oldFileNamePath.renameTo(newFileNamePath)) {
                return newFileNamePath;
            }
        }
        return currentFile;
    }

    private ArrayList<DirectoryPathElement> getDirectoryPathElements(File filePath) {

        String rootPath = Environment.getExternalStorageDirectory() + "";

        // Проверить на, чтобы не добавляло лишнюю папку в расположении, когда ты в корневой папке
        if(!filePath.getPath().substring(mExtStorageDirectory.length()).equals("")) {
            // For "Music/Rock" the recursion collects ROCK, then MUSIC; the reverse puts them
            // top-down, and HOME with an empty path goes first: HOME, MUSIC ("Music"), ROCK
            // ("Music/Rock").
            addDirectoryPathElements(filePath, rootPath);

            Collections.reverse(mAlDirectoryPathElements);
            mAlDirectoryPathElements.add(0, new DirectoryPathElement("HOME", ""));

            return mAlDirectoryPathElements;
        } else {
            return new ArrayList<>();
        }
    }

    // Получить цепочку элементов (список папок) файла в определенной папке
    private void addDirectoryPathElements(File currentFilePath, String rootPath) {

        // Names are uppercased for display, while the stored path stays relative and keeps its
        // real case.
        DirectoryPathElement directoryPathElement =
                new DirectoryPathElement(currentFilePath.getName().toUpperCase(),
                        currentFilePath.getPath().substring(mExtStorageDirectory.length() + 1));
        mAlDirectoryPathElements.add(directoryPathElement);

        File currentPathParent = new File(currentFilePath.getParent());

        // Recursion ends at the child of the storage root, so the root itself never becomes an
        // element; the path must lie below the root.
        if(!currentPathParent.getPath().equals(rootPath)) {
            addDirectoryPathElements(currentPathParent, rootPath);
        }
    }


    /**
     * Runs on the calling thread and may visit every folder on storage, so it belongs off the main
     * thread. Results add to any items already in the list from earlier calls on the same
     * instance.
     */
    public ArrayList<FileManagerItem> startSearchFiles(String keyword) {
        File filePath = new File(Environment.getExternalStorageDirectory() + "/");
        searchFiles(filePath, keyword);
        return mAlFileManagerItems;
    }

    // Реализация поиска
    private void searchFiles(File filePath, String keyword) {

        File[] listFile = filePath.listFiles();

        // Проверить, что ключевое слово не пустое и не является одним пробелом
        if (!keyword.equals("") && !keyword.equals(" ") && keyword.length() > 1 && listFile != null) {

            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    // Проверяет есть ли ключевое слово в названии дирректории
                    if (listFile[i].getName().toLowerCase().contains(keyword.toLowerCase())) {
                        final FileManagerItem fileManagerItem = new FileManagerItem(listFile[i].getName(), listFile[i].lastModified(), listFile[i].getPath(), listFile[i].getPath().substring(mExtStorageDirectory.length() + 1), "folder");

                        // An item is added only when contains, which relies on
                        // FileManagerItem.equals, finds no equal one already listed.
                        if (!mAlFileManagerItems.contains(fileManagerItem)) {
                            mAlFileManagerItems.add(fileManagerItem);
                            Log.d("AAAAA", fileManagerItem.getName());
                        }
                    }
                    // Вызовет эту метод снова, так как это папка
                    searchFiles(listFile[i], keyword);
                } else {
                    // Проверить есть ли ключевое слово в название файла, а также игнорировать регистр
                    if (listFile[i].getName().toLowerCase().contains(keyword.toLowerCase())) {
                        final Uri fileUri = Uri.fromFile(listFile[i]);
                        final FileManagerItem fileManagerItem = new FileManagerItem(listFile[i].getName(), listFile[i].lastModified(), listFile[i].getPath(), listFile[i].getPath().substring(mExtStorageDirectory.length() + 1), MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()));

                        if (!mAlFileManagerItems.contains(fileManagerItem)) {
                            mAlFileManagerItems.add(fileManagerItem);
                            Log.d("AAAAA", fileManagerItem.getName());
                        }
                    }
                }
            }
        }
    }

    // Получить цепочку элементов (список папок), для написания на toolbar
    private String getCurrentChain(String currentFilePath, String path) {
        String currentChain = null;
        if(!path.equals("")) {
            // currentFilePath starts with "/", which substring(1) drops before each remaining "/"
            // becomes " > ". An empty path means the root and gives null.
            currentChain = "HOME" + " > " + currentFilePath.substring(1).replace("/", " > ").toUpperCase();
        }
        return currentChain;
    }

    private String getFolderName(String path) {
        String currentFolderName = null;
        if(!path.equals("")) {
            int i = 0;
            int j = path.length();
            boolean cycleStop = false;
            // Counts characters back from the end until a "/" or the start. "Music/Rock" stops at
            // the slash with i = 4 and yields "Rock", while "Music" runs to j = 0 and yields the
            // whole string. An empty path gives null.
            while(!cycleStop && j > 0) {
                if(!path.substring(j - 1, j).equals("/")) {
                    i++;
                    j--;
                } else {
                    cycleStop = true;
                }
            }
            currentFolderName = path.substring(path.length() - i);
        }

        return currentFolderName;
    }

    public String getMimeType(Uri uri) {
        String mimeType;
        // Same lookup as FileManagerItemHelper.getMimeType, but it uses the context given to the
        // listing constructor, which the one-argument constructor leaves null.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = mContext.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase());
        }
        return mimeType;
    }

    public ArrayList<FileManagerItem> getFileManagerItems() {
        // Returns the live list, which may still be growing while a listing thread runs.
        return mAlFileManagerItems;
    }
}
