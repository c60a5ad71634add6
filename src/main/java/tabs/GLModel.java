package tabs;

import common.dataParser;

import formats.gfxFormats;

import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public class GLModel {

	private static dataParser pa;
	public static boolean debug = false;

	private static String line  = "---------------------------------------------------";
	private static String brk   = "===================================================";
	public static Object[] objectList   = null;
	public static Object[] boneList     = null;
	public static Object[] materialList = null;
	public static Object[] polyList     = null;
	public static Object[] vertexList   = null;
	public static Object[][] textureData = null;
	public static Object[][] paletteData = null;
	public static float[] boundBox = null;
	public static float[] fmatrix = null;
	public static float[] pmatrix = null;

	private static int stackId = 0;
	private static float[] vtxState;
	private static float[] vtxTrans;
	private static float[] vtxScale;
	public static float initScale;

	private static ByteBuffer[] materialData = null;
	public static boolean wireframe = false;
	public static boolean mesh = false;
	public static boolean points = false;
	public static boolean alpha = false; //need to address alpha for paletted and directcolor images
	
	private static GL gl = null;
	private static GLRenderer r = null;

	private static int vertexCount = 0;
	private static boolean stackToggle = false;
	private static boolean debugToggle = false;

	private static void msg(Object data) {
		if ( debug ) { System.out.println(data+""); }
	}

	private static String hex( Object data, int size ) {
		return "0x"+pa.toHex(data, size);
	}

	/**
	 * Leaves textureData, paletteData and fmatrix untouched, and forces loadMaterials to decode
	 * again on the next draw.
	 */
	public static void clear() {
		boundBox = null;
		objectList   = null;
		boneList     = null;
		materialList = null;
		polyList     = null;
		vertexList   = null;
		initScale = 1.0f;
		materialData = null;
	}

	public static void wireToggle( boolean test ) {
		if ( test ) {
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
		} else {
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
		}
	}

	public static void keyPress( KeyEvent key ) {
		int code = key.getKeyCode();

	}

	/**
	 * Draws in a fixed order: loose points, the bound box, then the model as points, as lines, and
	 * filled. Per-draw vertex state and scale are reset here, so a SCALE from the last frame does
	 * not carry over.
	 */
	public static void redraw( GL ngl ) {
		gl = ngl;
		gl.glPointSize(4);
		gl.glLineWidth(1);
		wireToggle( wireframe );

		stackId = 0;
		vtxScale = new float[] {initScale, initScale, initScale};
		vtxState = new float[] {0, 0, 0};
		vtxTrans = new float[] {0, 0, 0};

		//draw vertexList (from replay or vertices)
		if ( vertexList != null && ( points || polyList == null ) ) {
			gl.glBegin(GL.GL_POINTS);
			gl.glColor3f(1, 1, 1);
			for ( int i = 0; i < vertexList.length; i++ ) {
				float[] vtx = (float[]) vertexList[i];
				gl.glVertex3f(vtx[0], vtx[1], vtx[2]);
			}
			gl.glEnd();
		}
		//draw boundbox
		if ( boundBox != null ) {
			float xmin = boundBox[0];
			float ymin = boundBox[1];
			float zmin = boundBox[2];
			float xmax = xmin + boundBox[3];
			float ymax = ymin + boundBox[4];
			float zmax = zmin - boundBox[5]; //negate zmax
			// 24 endpoints are taken pairwise by GL_LINES, making the 12 edges of the box.
			float[][] box = {
				{ xmin, ymin, zmin }, {xmax, ymin, zmin}, //back side
				{ xmax, ymin, zmin }, {xmax, ymax, zmin},
				{ xmax, ymax, zmin }, {xmin, ymax, zmin},
				{ xmin, ymax, zmin }, {xmin, ymax, zmax}, //front side
				{ xmin, ymax, zmax }, {xmin, ymin, zmax},
				{ xmin, ymin, zmax }, {xmax, ymin, zmax},
				{ xmax, ymin, zmax }, {xmax, ymax, zmax},
				{ xmin, ymin, zmin }, {xmin, ymax, zmin}, //connect sides
				{ xmin, ymin, zmin }, {xmin, ymin, zmax},
				{ xmax, ymin, zmin }, {xmax, ymin, zmax},
				{ xmax, ymax, zmin }, {xmax, ymax, zmax},
				{ xmin, ymax, zmax }, {xmax, ymax, zmax} //top
			};

			//draw Line Box
			gl.glColor3f(1, 1, 1);
			gl.glBegin(GL.GL_LINES);
			for ( int i = 0; i < box.length; i++ ) {
				gl.glVertex3f(box[i][0], box[i][1], box[i][2]);
			}
			gl.glEnd();

			//draw Points
			gl.glBegin(GL.GL_POINTS);
			for ( int i = 0; i < box.length; i++ ) {
				gl.glVertex3f(box[i][0], box[i][1], box[i][2]);
			}
			gl.glEnd();
		}

		//draw Model
		if ( polyList != null ) {
			loadMaterials();
			setMatrix(); //get mtx from each object and save with other model variables
			if ( points ) {
				drawModel("POINTS");
			}
			//use GL_FILL with texturing and GL_LINE toggletexture off (wireframe to see geometry)
			if ( mesh || wireframe ) {
				drawModel("LINES");
			}
			if ( !wireframe ) {
				drawModel(null);
			}
		}
	}

	/**
	 * dmode "POINTS" forces point primitives, "LINES" forces line polygon mode, and null draws
	 * normally with materials. Materials are attached only in the null pass.
	 */
	private static void drawModel( String dmode ) {
		gl.glColor3f(1, 1, 1);
		for ( int i = 0; i < polyList.length; i++ ) {
			//a polygon unticked in the model view is not drawn
			if ( modelWindow.polygonCheck != null && !modelWindow.polygonCheck[i] ) { continue; }
			//bone data selects the matrix and material of each polygon
			if ( boneList != null ) {
				int[][] boneObject  = (int[][]) boneList[0];
				int[][] bonePolygon = (int[][]) boneList[1];
				stackId = bonePolygon[i][0];
				if ( dmode == null ) { attachMaterial( bonePolygon[i][1] ); }
			}
			// A stackId of -1 means vertices are drawn untransformed, and no matrix is fetched.
			if ( stackId != -1 ) {
				currentMatrix( stackId );
			}
			Object[][] shapeData = (Object[][]) polyList[i];
			for ( int j = 0; j < shapeData.length; j++ ) {
				String mode = (String) shapeData[j][0];
				Object[][] attrData = (Object[][]) shapeData[j][1];

				if ( dmode != null ) {
					if ( dmode.equals("POINTS") ) {
						mode = dmode;
					}
					if ( dmode.equals("LINES") ) {
						wireToggle( true );
					}
				} else {
					wireToggle( wireframe );
				}

				// A mode other than these five starts no primitive, yet glEnd still follows.
				if ( mode.equals("POINTS") ) {
					gl.glBegin(GL.GL_POINTS);
				}
				if ( mode.equals("QUADS") ) {
					gl.glBegin(GL.GL_QUADS);
				}
				if ( mode.equals("QUADSTRIP") ) {
					gl.glBegin(GL.GL_QUAD_STRIP);
				}
				if ( mode.equals("TRIANGLES") ) {
					gl.glBegin(GL.GL_TRIANGLES);
				}
				if ( mode.equals("TRIANGLESTRIP") ) {
					gl.glBegin(GL.GL_TRIANGLE_STRIP);
				}

				for ( int k = 0; k < attrData.length; k++ ) {
					String attr = (String) attrData[k][0];
					if ( attr.equals("POSITION") ) { attr = "VTX_XYZ"; } //treat POSITION as a full XYZ vertex
					if ( attr.contains("VTX_") ) {
						float[] data = (float[]) attrData[k][1];
						if ( attr.equals("VTX_DIFF") ) {
							// A DIFF adds to the previous vertex in this shape. The partial forms
							// keep the unspecified axis from the previous vertex as well.
							vtxState = new float[] {vtxState[0] + data[0] * vtxScale[0], vtxState[1] + data[1] * vtxScale[1], vtxState[2] + data[2] * vtxScale[2]};
						}
						if ( attr.equals("VTX_XYZ") ) {
							vtxState = new float[] {data[0] * vtxScale[0], data[1] * vtxScale[1], data[2] * vtxScale[2]};
						}
						if ( attr.equals("VTX_XY") ) {
							vtxState = new float[] {data[0] * vtxScale[0], data[1] * vtxScale[1], vtxState[2]};
						}
						if ( attr.equals("VTX_XZ") ) {
							vtxState = new float[] {data[0] * vtxScale[0], vtxState[1], data[2] * vtxScale[2]};
						}
						if ( attr.equals("VTX_YZ") ) {
							vtxState = new float[] {vtxState[0], data[1] * vtxScale[1], data[2] * vtxScale[2]};
						}
						if ( stackId != -1 ) {
							multVector();
							gl.glVertex3f(vtxTrans[0], vtxTrans[1], vtxTrans[2]);
						} else {
							gl.glVertex3f(vtxState[0], vtxState[1], vtxState[2]);
						}
					} else if ( attr.equals("SCALE") ) {
						float[] data = (float[]) attrData[k][1];
						// The new scale applies to all later vertices in this redraw, including
						// those of following polygons.
						vtxScale = data;
					} else if ( attr.contains("COLOR") ) {
						float[] data = (float[]) attrData[k][1];
						gl.glColor3f(data[0], data[1], data[2]);
					} else if ( attr.contains("TEX") && !attr.contains("MATRIX_INDEX") ) {
						float[] data = (float[]) attrData[k][1];
						gl.glTexCoord2f(data[0], data[1]);
					} else if ( attr.contains("NORMAL") ) {
						float[] data = (float[]) attrData[k][1];
						gl.glNormal3f(data[0], data[1], data[2]);
					} else if ( attr.equals("RESTORE") ) {
						// RESTORE switches pmatrix mid-shape but leaves stackId unchanged.
						currentMatrix( (Integer) attrData[k][1] );
					}
				}
				gl.glEnd();
			}
		}
	}

	/**
	 * Decodes every material once into RGBA byte buffers. It reruns only after clear() sets
	 * materialData back to null, and it needs both materialList and textureData present.
	 */
	private static void loadMaterials() {
		if ( materialData == null && materialList != null && textureData != null ) {
			materialData = new ByteBuffer[ materialList.length ];
			for ( int i = 0; i < materialList.length; i++ ) {
				Object[] material = (Object[]) materialList[i];
				int[] index   = (int[]) material[0];
				int[] matSize = (int[]) material[1];
				int[] scale   = (int[]) material[2];
				int[] flip    = (int[]) material[3];

				// A texture index past the textures given keeps the missing fill, as a missing
				// palette does.
				Object[] texture = new Object[] { new byte[0], new String[] { "", "" }, matSize };
				if ( index[0] < textureData.length ) { texture = textureData[index[0]]; }
				// A texture without palettes, such as a direct-colour one, has none to look up.
				Object[] palette = new Object[0];
				if ( index[1] < paletteData.length ) { palette = paletteData[index[1]]; }
				int[] texSize = (int[]) texture[2];
				String[] texFormat = (String[]) texture[1];
				String type   = texFormat[0];
				String format = texFormat[1];
				byte[] texData = (byte[]) texture[0];
				byte[] palData = null;
				// A non-empty palette entry replaces the texture's own format name with the
				// palette's, and supplies the palette bytes to the decoder.
				if ( palette.length > 0 ) {
					format = (String) palette[1];
					palData = (byte[]) palette[0];
				}

				int[] pixels = new int[ texSize[0] * texSize[1] ];
				try {
					pixels = gfxFormats.getPixels(type, format, texData, palData, null, texSize[0], texSize[1], alpha ); //must prescan type + format combo
				} catch ( Exception e ) {
					msg("Error decoding texture..."+index[0]);
				}

				//flipPixels may double the size it is given, so it gets a copy of the texture's
				pixels = flipPixels( pixels, texSize.clone(), flip );
				int[] size = {texSize[0], texSize[1]};
				if ( flip[0] == 1 ) { size[0] *= 2; }
				if ( flip[1] == 1 ) { size[1] *= 2; }
				materialData[i] = ByteBuffer.allocate( size[0] * size[1] * 4 );
				// Pixels are ARGB ints and are repacked as R, G, B, A bytes to match
				// GL_RGBA/GL_UNSIGNED_BYTE. Entries past the end of pixels are filled with opaque
				// yellow.
				for ( int j = 0; j < (size[0] * size[1]); j++ ) {
					//yellow when the pixel is missing
					int r = 255;
					int g = 255;
					int b = 0;
					int a = 255;
					if ( j < pixels.length ) {
						a = (pixels[j] >> 24) & 0xff;
						r = (pixels[j] >> 16) & 0xff;
						g = (pixels[j] >> 8)  & 0xff;
						b = (pixels[j]     )  & 0xff;
					}
					materialData[i].put( (byte) r );
					materialData[i].put( (byte) g );
					materialData[i].put( (byte) b );
					materialData[i].put( (byte) a );
				}
				// Rewinds so glTexImage2D reads from the first byte, not from the end left by the
				// puts.
				materialData[i].rewind();
			}
		}
	}

	/**
	 * Uploads and binds material materialId. The size is recomputed from matSize and doubled per
	 * flip flag, so it must agree with the buffer built in loadMaterials.
	 */
	private static void attachMaterial( int materialId ) {
		gl.glEnable(GL.GL_TEXTURE_2D);
		if ( wireframe ) { gl.glDisable(GL.GL_TEXTURE_2D); }
		if ( materialData != null && materialList != null ) {
			Object[] material = (Object[]) materialList[materialId];
			int[] index   = (int[]) material[0];
			int[] matSize = (int[]) material[1];
			int[] scale   = (int[]) material[2];
			int[] flip    = (int[]) material[3];

			int[] size = { matSize[0], matSize[1] };
			if ( flip[0] == 1 ) { size[0] *= 2; }
			if ( flip[1] == 1 ) { size[1] *= 2; }

			// Texture names are offset by 1 so that name 0, GL's default texture, is never bound
			// here.
			gl.glBindTexture(GL.GL_TEXTURE_2D, materialId + 1);
			try {
				gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, size[0], size[1], 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, materialData[materialId]);
			} catch (Exception e) {}
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);

			//scale texture coordinates to texel units
			gl.glMatrixMode(GL.GL_TEXTURE);
			gl.glLoadIdentity();
			float xscale = 1;
			float yscale = 1;
			gl.glScalef(xscale /size[0], yscale/size[1], 1);
		}
	}

	/**
	 * Mirrors the texture by doubling its size along the flagged axis. A 4x2 image with flip {1,0}
	 * becomes 8x2, and the pixel at column 0 also lands at column 7. The passed size array is
	 * updated in place for single-axis flips. With both flags, only the local size is replaced, so
	 * the caller's array keeps the original dimensions.
	 */
	public static int[] flipPixels( int[] pixels, int[] size, int[] flip ) {
		if ( flip[0] == 1 && flip[1] == 0 ) { //flip on x
			int[] npixels = new int[ pixels.length * 2 ];

			int nwidth = size[0] * 2; //new width of texture
			for ( int i = 0; i < size[1]; i++ ) {
				int index = i * size[0];
				int nindex = i * nwidth;
				for ( int j = 0; j < size[0]; j++ ) {
					npixels[ nindex + j ] = pixels[ index + j ];
					npixels[ nindex + nwidth - j - 1 ] = pixels[ index + j ];
				}
			}
			size[0] = nwidth;
			pixels = npixels;
		} else if ( flip[0] == 0 && flip[1] == 1 ) { //flip on y
			int[] npixels = new int[ pixels.length * 2 ];

			int nheight = size[1] * 2; //new height of texture
			for ( int i = 0; i < size[1]; i++ ) {
				int index = i * size[0];
				// Source row i goes to row nheight-1-i, so rows are written from the bottom of the
				// doubled image upward.
				int nindex = (nheight - 1 - i) * size[0]; //merge top->bottom with bottom->top
				for ( int j = 0; j < size[0]; j++ ) {
					npixels[ index + j ] = pixels[ index + j ];
					npixels[ nindex + j ] = pixels[ index + j ];
				}
			}
			size[1] = nheight;
			pixels = npixels;
		} else if ( flip[0] == 1 && flip[1] == 1 ) {
			int[] npixels = new int[ pixels.length * 4 ];

			int nwidth  = size[0] * 2; //new width of texture
			int nheight = size[1] * 2; //new height of texture
			for ( int i = 0; i < size[1]; i++ ) {
				int index  = i * size[0];
				int bindex = i * nwidth;
				// Each source row is written both mirrored and unmirrored into row i and row
				// nheight-1-i, filling all four quadrants.
				int tindex = (nheight - 1 - i) * nwidth; //merge top->bottom with bottom->top
				for ( int j = 0; j < size[0]; j++ ) {
					npixels[ tindex + j ] = pixels[ index + j ];
					npixels[ tindex + nwidth - j - 1 ] = pixels[ index + j ];
					npixels[ bindex + j ] = pixels[ index + j ];
					npixels[ bindex + nwidth - j - 1 ] = pixels[ index + j ];
				}
			}
			size = new int[] {nwidth, nheight};
			pixels = npixels;
		}
		return pixels;
	}

	/**
	 * Builds one 16-float matrix per object in fmatrix at offset i*16. Each object starts from the
	 * matrix of slot restoreId (its parent), then applies its own translate and pivot, then stores
	 * the GL current matrix back into its own slot.
	 */
	private static void setMatrix() {
		if ( objectList != null ) {
			fmatrix = new float[ objectList.length * 16 ];
			for ( int i = 0; i < objectList.length; i++ ) {
				//identity matrix for this object
				fmatrix[i * 16 + 0 ] = 1;
				fmatrix[i * 16 + 5 ] = 1;
				fmatrix[i * 16 + 10] = 1;
				fmatrix[i * 16 + 15] = 1;

				//[save stack to array] or [loadMatrix from previous object][apply local tranformations of current object][save stack to array]
				Object[] object = (Object[]) objectList[i];
				float[] translate = (float[]) object[0];
				float[] scale     = (float[]) object[1];
				float[] rotate    = (float[]) object[2];
				float[] pivot     = (float[]) object[3]; //(rotation matrix)
				int restoreId = 0;
				// Without bone data every object reloads slot 0, so each object sits under object
				// 0's transform, not under a chain.
				if ( boneList != null ) {
					int[][] connect = (int[][]) boneList[0];
					restoreId = connect[i][2];
				}
				if ( restoreId != -1 ) {
					gl.glLoadMatrixf(fmatrix, restoreId * 16);
				}
				if ( translate != null ) {
					gl.glTranslatef(translate[0], translate[1], translate[2]);
				}
				if ( pivot != null ) {
					gl.glMultMatrixf(pivot, 0);
				}
				// The matrix is read back from GL after the calls above, so they must run in this
				// order for the slot to hold the combined transform.
				gl.glGetFloatv(gl.GL_MODELVIEW_MATRIX, fmatrix, i * 16);
			}
			// Resets the current matrix so the stacked transforms do not carry into the next draw.
			gl.glLoadIdentity(); //reset the current matrix
		} else {
			// With no objects a single identity slot is used, so stackId 0 still resolves to a
			// valid matrix.
			fmatrix = new float[16];
			fmatrix[0 ] = 1;
			fmatrix[5 ] = 1;
			fmatrix[10] = 1;
			fmatrix[15] = 1;
		}
	}

	/**
	 * Copies the 16 floats of slot restoreId from fmatrix into a new pmatrix. A negative id, a
	 * null fmatrix, or a slot past the end leaves those entries at 0, so vertices transformed with
	 * it collapse toward the origin.
	 */
	public static void currentMatrix( int restoreId ) {
		int stack = restoreId * 16;
		pmatrix = new float[16];
		if ( stack > -1 && fmatrix != null ) { //stack is offset by 16 in matrix array
			for ( int i = 0; i < pmatrix.length; i++ ) { //get matrix from restored object
				if ( (stack + i) < fmatrix.length ) {
					pmatrix[i] = fmatrix[stack + i];
				}
			}
		}
	}

	/**
	 * Builds a 4x4 matrix from a pair (a, b), usually a cosine and sine. The bits of neg flip
	 * signs: bit 0 negates the fixed entry "one", bit 1 negates b2, and bit 2 negates a2. For
	 * example neg = 6 gives b2 = -b and a2 = -a. pv values 0 to 8 pick the layout, 9 only sets -a
	 * at data[0], and any other pv returns a matrix with only data[15] = 1.
	 */
	public static float[] mtxRotate( float[] ab, int pv, int neg ) {
		float[] data = new float[16];
		data[15] = 1;
		float one = 1;
		float a  = ab[0];
		float b  = ab[1];
		float a2 = a;
		float b2 = b;
		switch ( neg ) { //Invert the pivot value
			case 1: case 3: case 5: case 7: case 9: case 11: case 13: case 15:
				one = -1;
		}
		switch ( neg ) { //Invert b
			case 2: case 3: case 6: case 7: case 10: case 11: case 14: case 15:
				b2 = -b2;
		}
		switch ( neg ) { //Invert a
			case 4: case 5: case 6: case 7: case 12: case 13: case 14: case 15:
				a2 = -a2;
		}
		switch ( pv ) { //Select rotation around one of the axes
			case 0:
				data[0]  = one; //pivot along x axis (doesnt rotate)
				data[5]  = a; //cos(angle)
				data[6]  = b; //sin(angle)
				data[9]  = b2; //-sin(angle)
				data[10] = a2; //cos(angle)
				break;
			case 1:
				data[1]  = one; //pivot along y axis (doesnt rotate)
				data[4]  = a;
				data[6]  = b;
				data[8]  = b2;
				data[10] = a2;
				break;
			case 2:
				data[2] = one; //pivot along z axis (doesnt rotate)
				data[4] = a;
				data[5] = b;
				data[8] = b2;
				data[9] = a2;
				break;
			case 3:
				data[4]  = one;
				data[1]  = a;
				data[2]  = b;
				data[9]  = b2;
				data[10] = a2;
				break;
			case 4:
				data[5]  = one;
				data[0]  = a;
				data[2]  = b;
				data[8]  = b2;
				data[10] = a2;
				break;
			case 5:
				data[6] = one;
				data[0] = a;
				data[1] = b;
				data[8] = b2;
				data[9] = a2;
				break;
			case 6:
				data[8]  = one;
				data[1]  = a;
				data[2]  = b;
				data[5]  = b2;
				data[6]  = a2;
				break;
			case 7:
				data[9] = one;
				data[0] = a;
				data[2] = b;
				data[4] = b2;
				data[6] = a2;
				break;
			case 8:
				data[10] = one;
				data[0]  = a;
				data[1]  = b;
				data[4]  = b2;
				data[5]  = a2;
				break;
			case 9:
				data[0] = -a; //applies negative scaling to X
				break;
		}
		return data;
	}

	public static void printMatrix( float[] data ) {
		for ( int i = 0; i < 4; i++ ) {
			String msg = "";
			for ( int j = 0; j < 4; j++ ) {
				// Prints the 16 entries in storage order, four per line, rounded to two decimals.
				// In column-major data each printed line is a column.
				msg += (Math.round(data[i * 4 + j] * 100) / 100.0) + ",";
			}
			System.out.println( msg );
		}
	}

	/**
	 * Treats pmatrix as column-major and the vertex as (x, y, z, 1): out[i] = x*m[i] + y*m[4+i] +
	 * z*m[8+i] + m[12+i]. With m[12..14] = (1, 2, 3) and identity rotation, the vertex (0, 0, 0)
	 * maps to (1, 2, 3). pmatrix must be set by currentMatrix before the first call.
	 */
	public static void multVector() {
		//OpenGL uses Column Major order
		int stack = stackId * 16;
		for ( int i = 0; i < 3; i++ ) { //each column
			float c0 = vtxState[0] * pmatrix[0 + i];
			float c1 = vtxState[1] * pmatrix[4 + i];
			float c2 = vtxState[2] * pmatrix[8 + i];
			float c3 = pmatrix[12 + i];
			vtxTrans[i] = c0 + c1 + c2 + c3;
		}
	}

	public static float[] mtxLoad() {
		float[] data = new float[16];
		data[0 ] = 1;
		data[5 ] = 1;
		data[10] = 1;
		data[15] = 1;
		return data;
	}

	public static float[] setVertex( String type, int[] params ) {
		//convert sign bits
		int v1 = params[0] >> 0  & 0xffff;
		if ( (v1 & 0x8000) != 0 ) { v1 |= 0xffff0000; }
		int v2 = params[0] >> 16 & 0xffff;
		if ( (v2 & 0x8000) != 0 ) { v2 |= 0xffff0000; }
		float divider = 4096.0f; //v1/4096.0f (typically matches polygon coordinates)
		if ( type.equals("XYZ") ) {
			int v3 = params[1]       & 0xffff;
			if ( (v3 & 0x8000) != 0 ) { v3 |= 0xffff0000; }
			vtxState[0] = (v1 / divider) * vtxScale[0];
			vtxState[1] = (v2 / divider) * vtxScale[1];
			vtxState[2] = (v3 / divider) * vtxScale[2];
		}
		if ( type.equals("XY") ) {
			vtxState[0] = (v1 / divider) * vtxScale[0];
			vtxState[1] = (v2 / divider) * vtxScale[1];
		}
		if ( type.equals("XZ") ) {
			vtxState[0] = (v1 / divider) * vtxScale[0];
			vtxState[2] = (v2 / divider) * vtxScale[2];
		}
		if ( type.equals("YZ") ) {
			vtxState[1] = (v1 / divider) * vtxScale[1];
			vtxState[2] = (v2 / divider) * vtxScale[2];
		}
		if ( type.equals("10") ) {
			v1 = (params[0] >> 0)  & 0x3ff;
			if ( (v1 & 0x200) != 0 ) { v1 |= 0xfffffc00; }
			v2 = (params[0] >> 10) & 0x3ff;
			if ( (v2 & 0x200) != 0 ) { v2 |= 0xfffffc00; }
			int v3 = (params[0] >> 20) & 0x3ff;
			if ( (v3 & 0x200) != 0 ) { v3 |= 0xfffffc00; }
			// These are 10-bit signed fields at bits 0, 10 and 20, in steps of 1/64. For example
			// 0x3FF becomes -1, giving -0.015625, and 0x200 becomes -512, giving -8.0.
			vtxState[0] = (v1 / 64.0f) * vtxScale[0];
			vtxState[1] = (v2 / 64.0f) * vtxScale[1];
			vtxState[2] = (v3 / 64.0f) * vtxScale[2];
		}
		// DIFF unpacks the same three 10-bit fields as "10" but divides by 4096 and adds the
		// result to the previous vtxState. A relative vertex therefore depends on every vertex set
		// before it.
		if ( type.equals("DIFF") ) {
			v1 = (params[0] >> 0)  & 0x3ff;
			if ( (v1 & 0x200) != 0 ) { v1 |= 0xfffffc00; }
			v2 = (params[0] >> 10) & 0x3ff;
			if ( (v2 & 0x200) != 0 ) { v2 |= 0xfffffc00; }
			int v3 = (params[0] >> 20) & 0x3ff;
			if ( (v3 & 0x200) != 0 ) { v3 |= 0xfffffc00; }
			vtxState[0] += (v1 / divider) * vtxScale[0];
			vtxState[1] += (v2 / divider) * vtxScale[1];
			vtxState[2] += (v3 / divider) * vtxScale[2];
		}
		// The result is transformed by pmatrix unless stackId is -1. The returned array is the
		// shared vtxTrans or vtxState, so the next call overwrites it.
		if ( stackId != -1 ) {
			multVector();
			return vtxTrans;
		} else {
			return vtxState;
		}
	}

	public static void drawModel( int id ) {
	}

	//1/16 fraction
	//1/64  10 bit
	//1/256 12 bit
	//1/4096 16 bit

	private static void commands( int[] stackRef, Object[] list ) {
		int command = (Integer) list[0];
		int[] params = (int[]) list[1];
		String msg = "";
		float[] vtxTemp  = null;
		switch ( command ) {
			case 0x00: // NOP No operation
				msg += "0x00 - NOP"; break;
			case 0x10: // MTX_MODE - Set Matrix Mode
				msg += "0x10 - MTX_MODE"; break;
			case 0x11: // MTX_PUSH - Push Current Matrix on Stack
				msg += "0x11 - MTX_PUSH"; break;
			case 0x12: // MTX_POP - Pop Current Matrix from Stack
				msg += "0x12 - MTX_POP"; break;
			case 0x13: // MTX_STORE - Store Current Matrix on Stack
				msg += "0x13 - MTX_STORE"; break;
			case 0x14: // MTX_RESTORE - Restore Current Matrix from Stack
				int restoreId = params[0];
				// With stackRef the parameter is an index into stackRef; without it, the parameter
				// is the slot itself.
				if ( stackRef != null ) {
					restoreId = stackRef[ params[0] ];
				} else {
					restoreId = params[0];
				}
				stackId = restoreId;
				currentMatrix(restoreId);
				break;
			case 0x15: // MTX_IDENTITY - Load Unit Matrix to Current Matrix
				msg += "0x15 - MTX_IDENTITY"; break;
			case 0x16: // MTX_LOAD_4x4 - Load 4x4 Matrix to Current Matrix
				msg += "0x16 - MTX_LOAD_4x4"; break;
			case 0x17: // MTX_LOAD_4x3 - Load 4x3 Matrix to Current Matrix
				msg += "0x17 - MTX_LOAD_4x3"; break;
			case 0x18: // MTX_MULT_4x4 - Multiply Current Matrix by 4x4 Matrix
				msg += "0x18 - MTX_MULT_4x4"; break;
			case 0x19: // MTX_MULT_4x3 - Multiply Current Matrix by 4x3 Matrix
				msg += "0x19 - MTX_MULT_4x3"; break;
			case 0x1A: // MTX_MULT_3x3 - Multiply Current Matrix by 3x3 Matrix
				msg += "0x1A - MTX_MULT_3x3"; break;
			case 0x1B: // MTX_SCALE - Multiply by Scaling Matrix
				msg += "0x1B - MTX_SCALE - Multiply By Scale: "+params[0]+","+params[1]+","+params[2];
				break;
			case 0x1C: // MTX_TRANS - Multiply by Translation Matrix
				msg += "0x1C - MTX_TRANS"; break;
			case 0x20: // COLOR - Directly Set Vertex Color
				int color = params[0];
				// Each 5-bit channel is multiplied by 8, giving values 0 to 248.
				int r = ((color)     & 0x1f) * 8;  //5 bits per channel, scaled by 8
				int g = ((color >> 5)  & 0x1f) * 8;
				int b = ((color >> 10) & 0x1f) * 8;
				// OpenGL takes each channel from 0 to 1, 248 being full.
				if ( stackToggle ) { gl.glColor3f( r / 248.0f, g / 248.0f, b / 248.0f ); }
				break;
			case 0x21: // NORMAL - Set Normal Vector
				int xyz = params[0];
				int x = (xyz >> 0)  & 0x3ff;
				if ( (x & 0x200) != 0 ) { x |= 0xfffffc00; }
				int y = (xyz >> 10) & 0x3ff;
				if ( (y & 0x200) != 0 ) { y |= 0xfffffc00; }
				int z = (xyz >> 20) & 0x3ff;
				if ( (z & 0x200) != 0 ) { z |= 0xfffffc00; }
				// Normals are 10-bit signed fields in steps of 1/512, so 0x1FF gives 511/512.
				if ( stackToggle ) { gl.glNormal3f( x / 512.0f, y / 512.0f, z / 512.0f ); }
				msg += "0x21 - NORMAL - Set Normal: "+(x/512.0f)+","+(y/512.0f)+","+(z/512.0f);
				break;
			case 0x22: // TEXCOORD - Set Texture Coordinates
				int st = params[0];
				int s = st >> 0 & 0xffff; //sign extend the 16 bit value
				if ( (s & 0x8000) != 0 ) { s |= 0xffff0000; }
				int t = st >> 16 & 0xffff; //sign extend the 16 bit value
				if ( (t & 0x8000) != 0 ) { t |= 0xffff0000; }
				// Texture coordinates are signed 16-bit fields in steps of 1/16, so 0x0010 gives
				// 1.0.
				if ( stackToggle ) { gl.glTexCoord2f( s / 16.0f, t / 16.0f ); }
				break;
			case 0x23: // VTX_16 - Set Vertex Coordinates in 3D
				vtxTemp = setVertex("XYZ", params);
				msg += "0x23 - VTX_16 - Set Vertex XYZ Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x24: // VTX_10 - Set Vertex Coordinates in 3D
				vtxTemp = setVertex("10", params);
				msg += "0x24 - VTX_10 - Set Vertex XYZ Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x25: // VTX_XY - Set Vertex Coordinates in 2D
				vtxTemp = setVertex("XY", params);
				msg += "0x25 - VTX_XY - Set Vertex XY Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x26: // VTX_XZ - Set Vertex Coordinates in 2D
				vtxTemp = setVertex("XZ", params);
				msg += "0x26 - VTX_XZ - Set Vertex XZ Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x27: // VTX_YZ - Set Vertex Coordinates in 2D
				vtxTemp = setVertex("YZ", params);
				msg += "0x27 - VTX_YZ - Set Vertex YZ Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x28: // VTX_DIFF - Set Relative Vertex Coordinates
				vtxTemp = setVertex("DIFF", params);
				msg += "0x28 - VTX_DIFF - Set Relative Vertex Coordinates: "+ vtxTemp[0] +","+ vtxTemp[1] +","+ vtxTemp[2];
				if ( stackToggle ) { gl.glVertex3f( vtxTemp[0], vtxTemp[1], vtxTemp[2] ); }
				break;
			case 0x29: // POLYGON_ATTR - Set Polygon Attribute
				msg += "0x29 - POLYGON_ATTR"; break;
			case 0x2A: // TEXIMAGE_PARAM - Set Texture Parameters
				msg += "0x2A - TEXIMAGE_PARAM"; break;
			case 0x2B: // PLTT_BASE - Set Texture Palette Base Address
				msg += "0x2B - PLTT_BASE"; break;
			case 0x30: // DIF_AMB - MaterialColor0
				msg += "0x30 - DIF_AMB"; break;
			case 0x31: // SPE_EMI - MaterialColor1
				msg += "0x31 - SPE_EMI"; break;
			case 0x32: // LIGHT_VECTOR - Set Light Direction Vector
				msg += "0x32 - LIGHT_VECTOR"; break;
			case 0x33: // LIGHT_COLOR - Set Light Color
				msg += "0x33 - LIGHT_COLOR"; break;
			case 0x34: // SHININESS Specular Reflection Shininess Table
				msg += "0x34 - SHININESS"; break;
			case 0x40: // BEGIN_VTXS - Start of Vertex List
				int mode = params[0]; //gl_triangles, gl_quads, gl_triangle_strip, gl_quad_strip
				String[] modes = {"GL_TRIANGLES", "GL_QUADS", "GL_TRIANGLE_STRIP", "GL_QUAD_STRIP"};
				// Only 0 to 3 are mapped. The modes[params[0]] lookup below expects the same
				// range.
				switch ( mode ) { //GL Modes 0-3 cycle in order: gl_triangles, gl_quads, gl_triangle_strip, and gl_quad_strip
					case 0:
						mode = GL.GL_TRIANGLES; break;
					case 1:
						mode = GL.GL_QUADS; break;
					case 2:
						mode = GL.GL_TRIANGLE_STRIP; break;
					case 3:
						mode = GL.GL_QUAD_STRIP; break;
				}
				gl.glBegin(mode);
				vertexCount++;
				msg += "0x40 - BEGIN_VTXS - Start of Vertex List: "+vertexCount+" Mode: "+ modes[ params[0]];
				msg += "\n"+line;
				break;
			case 0x41: // END_VTXS - End of Vertex List
				msg += line + "\n";
				msg += "0x41 - END_VTXS - End of Vertex List";
				msg += "\n"+line;
				gl.glEnd();
				break;
			case 0x50: // SWAP_BUFFERS
				msg += "0x50 - SWAP_BUFFERS"; break;
			case 0x60: // VIEWPORT - Set Viewport
				msg += "0x60 - VIEWPORT"; break;
			case 0x70: // BOX_TEST - Collision Detection
				msg += "0x70 - BOX_TEST"; break;
			case 0x71: // POS_TEST - Position Test
				msg += "0x71 - POS_TEST"; break;
			case 0x72: // VEC_TEST - Vector Test
				msg += "0x72 - VEC_TEST"; break;
		}
		if ( debugToggle && msg.length() > 0 ) {
			msg( msg );
		}
	}

}
